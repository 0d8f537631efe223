package app.valbemex.tv;

/**
 * Outputs gerados automaticamente pelo build do Android Studio.
 * Consultar via: {@code BuildConfig.APPLICATION_ID}, {@code BuildConfig.VERSION_CODE}.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.valbemex.tv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.1.10";

  /** URL do endpoint de configuracao do app (neste build, o servidor substituto de stubs/). */
  public static final String CONFIG_URL = "http://127.0.0.1:18081/api/app/config";
}
