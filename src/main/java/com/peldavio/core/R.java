package com.peldavio.core;

public final class R {
  private R() {}

  public static final class xml {
    public static int file_provider_paths = 2131755010;

    private xml() {}
  }
}
