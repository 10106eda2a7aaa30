package com.huawei.android.hms.base;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static final int emui_color_gray_1 = 2131099712;
    public static final int emui_color_gray_10 = 2131099713;
    public static final int emui_color_gray_7 = 2131099714;
  }

  public static final class id {
    private id() {
    }

    public static final int enable_service_text = 2131296451;
  }

  public static final class layout {
    private layout() {
    }

    public static final int activity_endisable_service = 2131492899;
  }

  public static final class string {
    private string() {
    }

    public static final int hms_apk_not_installed_hints = 2131624053;
    public static final int hms_bindfaildlg_message = 2131624054;
    public static final int hms_bindfaildlg_title = 2131624055;
    public static final int hms_confirm = 2131624061;
    public static final int hms_is_spoof = 2131624079;
    public static final int hms_spoof_hints = 2131624081;
  }

  public static final class style {
    private style() {
    }

    public static final int Base_Translucent = 2131689668;
  }
}
