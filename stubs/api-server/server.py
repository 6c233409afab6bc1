# A small stand-in for the app's API server, written for this project's tests and runs (answers come from the data file).
import argparse, hashlib, json, mimetypes, os, re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def vtuple(v):
    return tuple(int(n) for n in re.findall(r"\d+", v or ""))


class Handler(BaseHTTPRequestHandler):
    data, folder = {}, HERE

    def log_message(self, *args):  # stay quiet: tests may pipe stderr without reading it
        pass

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path).lstrip("/")
        self.query = dict(parse_qsl(url.query))
        size = int(self.headers.get("Content-Length") or 0)
        try:
            self.body = json.loads(self.rfile.read(size) or b"{}")
        except ValueError:
            self.body = None
        if not isinstance(self.body, dict):
            self.body = {}
        if method == "GET" and path == "app/apk":
            return self.send_apk()
        if method == "GET" and path.startswith("app/bundle/"):
            return self.send_bundle(path[len("app/bundle/"):])
        route = ROUTES.get((method, path))
        if route is None:
            return self.not_found()
        try:
            self.reply(200, {"code": 0, "msg": "", "data": route(self)})
        except ApiError as e:
            self.reply(200, {"code": e.code, "msg": e.msg, "data": None})

    def reply(self, status, obj):
        base = "http://127.0.0.1:%d" % self.server.server_address[1]
        self.send(status, json.dumps(obj, ensure_ascii=False).replace("{base}", base).encode(), "application/json; charset=utf-8")

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.reply(404, {"code": 404, "msg": "not found", "data": None})

    # --- request context ---
    def user(self, required=False):
        u = self.data.get("users", {}).get(self.headers.get("access-token") or "")
        if u is None and required:
            raise ApiError(401, "未登录或登录已过期")
        return u or {}

    def town(self):
        t = self.query.get("townId") or self.body.get("townId") or self.headers.get("Shop-townId") or ""
        return str(t).strip('"')

    def per_town(self, key, default):
        return self.data.get(key, {}).get(self.town(), default)

    # --- files ---
    def bundle_dir(self):
        return os.path.realpath(os.path.join(self.folder, self.data.get("hot", {}).get("folder", "bundle")))

    def send_bundle(self, rel):
        root = self.bundle_dir()
        if rel == "chcp.manifest":
            files = []
            for d, _, names in sorted(os.walk(root)):
                for n in sorted(names):
                    p = os.path.join(d, n)
                    with open(p, "rb") as f:
                        files.append({"file": os.path.relpath(p, root).replace(os.sep, "/"), "hash": hashlib.md5(f.read()).hexdigest()})
            return self.send(200, json.dumps(files).encode(), "application/json")
        p = os.path.realpath(os.path.join(root, rel))
        if not p.startswith(root + os.sep) or not os.path.isfile(p):
            return self.not_found()
        with open(p, "rb") as f:
            self.send(200, f.read(), mimetypes.guess_type(p)[0] or "application/octet-stream")

    def send_apk(self):
        name = self.data.get("apk", {}).get("file")
        if name:
            with open(os.path.join(self.folder, name), "rb") as f:
                body = f.read()
        else:  # an empty zip archive: just the end-of-central-directory record
            body = b"PK\x05\x06" + bytes(18)
        self.send(200, body, "application/vnd.android.package-archive")


# --- API routes: each returns the "data" of the answer ---
def message_count(h):
    return str(sum(1 for m in h.data.get("messages", []) if not m.get("read")))


def message_read(h):
    for m in h.data.get("messages", []):
        if m["id"] == h.body.get("id"):
            m["read"] = True
            return "ok"
    raise ApiError(400, "消息不存在")


def widgets(h):
    try:
        p, c = max(int(h.query.get("p", 1)), 1), max(int(h.query.get("c", 50)), 1)
    except ValueError:
        raise ApiError(400, "分页参数错误")
    return {"list": h.per_town("widgets", [])[(p - 1) * c:p * c]}


def verify_room(h):
    area = h.query.get("areaId", "")
    return {"flag": area in h.user().get("rooms", []), "areaName": h.data.get("areas", {}).get(area)}


def version_update(h):
    apk, hot = h.data.get("apk", {}), h.data.get("hot", {})
    new_apk = new_hot = None
    if apk.get("version") and vtuple(apk["version"]) > vtuple(h.body.get("version")):
        new_apk = {"version": apk["version"], "updateTip": apk.get("updateTip", "NORMAL"),
                   "description": apk.get("description", ""), "fileUrl": "{base}/app/apk"}
    if hot.get("version") and hot["version"].upper() != str(h.body.get("hotUpdateVersion") or "").upper():
        new_hot = {"version": hot["version"], "updateStatus": hot.get("updateStatus", "STOP"),
                   "fileUrl": hot.get("fileUrl", "{base}/app/bundle/chcp.manifest"), "extractFileUrl": "{base}/app/bundle"}
    return {"newProtogenesisVersionResponseDTO": new_apk, "hotVersionResponseDTO": new_hot}


ROUTES = {
    ("GET", "app/message/count"): message_count,
    ("POST", "app/message/read"): message_read,
    ("POST", "app/home/widget"): widgets,
    ("GET", "app/home/background"): lambda h: {"bannerImgUrl": h.per_town("background", "")},
    ("GET", "app/home/banner"): lambda h: h.per_town("banner", []),
    ("POST", "app/home/applet"): lambda h: h.per_town("applets", []),
    ("GET", "app/owner/verifyRoom"): verify_room,
    ("GET", "app/user/project"): lambda h: h.user(required=True)["project"],
    ("GET", "app/ai/path"): lambda h: h.data.get("intents", {}).get(h.query.get("intent")),
    ("POST", "app/version/update"): version_update,
}


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.data = json.load(f)
    Handler.folder = os.path.dirname(os.path.abspath(args.data))
    ThreadingHTTPServer.request_queue_size = 128  # the app opens many connections at once; the default 5 drops some
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
