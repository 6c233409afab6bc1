#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs on the class path (Maven leaves them off),
# makes R classes with Debian's aapt and tells Robolectric where the binary resources are.
# $1: extra packages of this project that get an R class (colon-separated).
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/aars/res $t/generated-sources/r
res=() pkgs=("$1")
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$t/aars/res/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
      done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ $kind = main ] && [ -n "$pkg" ] && pkgs+=("$pkg")
    [ $kind = main ] && [ -d "$dir/res" ] && [[ $name != androidx.* ]] && res+=(-S "$dir/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# com.dratavia.ideallife.Manifest is the project's own class.
rm -f $t/generated-sources/r/com/dratavia/ideallife/Manifest.java
cfg=$t/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dratavia.ideallife
CFG
