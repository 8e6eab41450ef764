/*
 * Holds constants for image sizes, service hosts and image query parameters, and builds the API
 * base address from a protocol and host that the sbazar.server system property can replace when
 * the class loads. PROTOCOL and HOST are not final, and getFrpcUrl reads their current values on
 * each call, so a change to either alters every later result.
 */
package cz.obrirel.sbazar.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import okhttp3.MediaType;

@Singleton
public final class Config {

	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public static final int SIZE_768 = 768;
	public static final int SIZE_1024 = 1024;

	public static final int IMAGE_MIN_WIDTH = 800;

	public static final String BASE_URL = "https://www.marketplace.example";
	public static final String PROMO_URL = "https://i.adserver.example";
	public static final String ADVERT_IMG_URL = "https://img.marketplace.example";

	public static final boolean PRODUCTION_SERVERS = true;
	public static final String FRPC_BE_VERSION = "1.0";
	private static final String PLATFORM_PHONE = "andphone";
	private static final String PLATFORM_TABLET = "andtablet";
	private static final String FRPC_HOST_PROD = "www.marketplace.example";
	private static final String FRPC_HOST_PROD_DEBUG = "master.marketplace.test.example";

	public static String IMAGE_PARAMS = "?fl=exf|res,280,280,3|jpg,90,,1";
	public static String IMAGE_DETAIL_PARAMS = "?fl=exf|crr,1.33333,2|res,640,480,1|wrm,/watermark/sbazar.png,10,10|jpg,80,,1";

	static int FRPC_PORT = 80;
	static int FRPC_PORT_S = 443;

	static String FRPC_PATH = "/call-frpc";
	static String API_VERSION = "/v1";
	static String API = "/api";
	/**
	 * HOST starts out as the production host, not the debug one. The system property sbazar.server
	 * (e.g. http://127.0.0.1:8081) puts another server in place of PROTOCOL, HOST and the promo server.
	 */
	private static final String SERVER = System.getProperty("sbazar.server");
	static String HOST = SERVER == null ? Config.FRPC_HOST_PROD : SERVER.substring(SERVER.indexOf("//") + 2);
	public static String PROTOCOL = SERVER == null ? "https:" : SERVER.substring(0, SERVER.indexOf("//"));
	public static final String PROMO_SERVER = SERVER == null ? "https://promo.example" : SERVER;

	public static String FILE_PROVIDER_AUTHORITY = "cz.obrirel.sbazar.fileprovider";

	/**
	 * Guice builds one shared instance, and the Context argument is not kept.
	 */
	@Inject
	public Config(Context context) {

	}

	public static String getFrpcUrl(){
		return PROTOCOL + "//" + HOST + API + API_VERSION;
	}
}
