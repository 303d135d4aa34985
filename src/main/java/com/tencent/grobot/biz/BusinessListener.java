package com.tencent.grobot.biz;

/** Listens to a business of sessions of type T. */
public interface BusinessListener<T extends Session> {
}
