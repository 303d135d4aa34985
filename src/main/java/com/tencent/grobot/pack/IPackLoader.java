package com.tencent.grobot.pack;

/** A loader of package info; the listener tells the loaders apart by it. */
public interface IPackLoader {
}
