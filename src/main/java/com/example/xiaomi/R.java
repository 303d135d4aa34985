package com.example.xiaomi;

public final class R {
  private R() {}

  public static final class string {
    public static int app_name = 2131558429;

    private string() {}
  }
}
