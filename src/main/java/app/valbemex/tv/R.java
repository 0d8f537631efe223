package app.valbemex.tv;

/**
 * Stub de recursos gerado pelo AGP na compilacao.
 */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0c0001;
  }

  public static final class style {
    private style() {}

    public static int Theme_Valbemex = 0x7f0d002f;
  }

  public static final class color {
    private color() {}

    public static int bg = 0x7f030002;
    public static int brand = 0x7f030003;
  }

  public static final class font {
    private font() {}

    public static int space_grotesk = 0x7f060001;
  }

  public static final class drawable {
    private drawable() {}

    public static int banner = 0x7f050001;
    public static int ic_launcher_foreground = 0x7f050059;
    public static int ic_logo = 0x7f05005a;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;
  }

  public static final class xml {
    private xml() {}

    public static int arquivos = 0x7f0f0000;
  }
}
