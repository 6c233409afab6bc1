package com.dratavia.platform.network.entities;

/** The server's answer envelope: {"code":0,"msg":"","data":...}. */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
