package com.weldaza.fma.util;

import android.os.Build;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.security.EngageSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over one shared, lazily built HTTP client; the https scheme in its registry and
 * the credentials are set per request under the class lock, so request execution is serialised.
 */
public class HttpUtil {

  // Defaults
  private static final int CONNECTION_TIMEOUT = 20 * 1000;
  /**
   * Read timeout equals connect timeout, 20 000 ms each.
   */
  private static final int SO_TIMEOUT = CONNECTION_TIMEOUT;
  private static final int SOCKET_BUFFER_SIZE = 8192;

  private static final String TAG = HttpUtil.class.getSimpleName();

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private static boolean ENABLE_SOAP_RESPONSE_DEBUG = true;

  public static final int HTTP_OK = 200;

  public static final String UTF_8 = "UTF-8";

  /**
   * The user agent is in the format of:<br /><tt>appName/appVersion (Linux; Android androidVersion; language; deviceName) Mobile FMA</tt>
   */
  public static String USER_AGENT = null;

  public static DefaultHttpClient httpClient = null;

  // maximum length per debug message of a log cat debug message
  private static final int MAX_LENGTH = 4000;

  private static Scheme pinningScheme;

  private static Scheme noPinningScheme;

  /**
   * Credentials are set on the shared client, so they apply to every later request until the next
   * call replaces or clears them.
   */
  protected static synchronized HttpClient getHttpClient(String username, String password) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    if (httpClient == null) {
      if (USER_AGENT == null) {
        // Takes the third dot-separated segment of the package name; a package with fewer than
        // three segments throws ArrayIndexOutOfBoundsException.
        String appName = Application.PACKAGE_NAME.split("\\.")[2];
        String appVersion = String.format("%1$s Build %2$d", Application.APP_VERSION, Application.APP_VERSION_NUMBER);
        String androidVersion = Build.VERSION.RELEASE;
        String userLang = Application.LOCALE;
        String deviceModel = getDeviceName();
        String USER_AGENT_TEMPLATE = "%s/%s (Linux; Android %s; %s; %s) Mobile FMA";
        USER_AGENT = String.format(USER_AGENT_TEMPLATE, appName, appVersion, androidVersion, userLang, deviceModel);
      }
      // The user agent is built once and baked into the client params, so later locale changes do
      // not reach it.
      httpClient = createHttpClient(USER_AGENT);
    }

    // Both values must be non-null to authenticate; passing either as null clears any credentials
    // left by a previous caller.
    if (username != null && password != null) {
      httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
    } else {
      httpClient.getCredentialsProvider().clear();
    }
    return httpClient;
  }

  private static DefaultHttpClient createHttpClient(String userAgent) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
    HttpParams params = new BasicHttpParams();

    // Stale checking is off, so a pooled connection the server has closed shows up as an
    // IOException on the next request.
    HttpConnectionParams.setStaleCheckingEnabled(params, false);
    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
    // Redirects are not followed; a 3xx response comes back as-is.
    HttpClientParams.setRedirecting(params, false);
    HttpProtocolParams.setUserAgent(params, userAgent);

    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory(), 80));

    // Use this if no cert pinning is needed
    noPinningScheme = new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443);

    KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try {
      // Loading with a null stream creates an empty store; a failure is only logged, and the
      // factory is still built.
      localTrustStore.load(null, null);
    } catch (CertificateException | IOException e) {
      Log.e(TAG, "Trust Store", e);
    }

    SSLSocketFactory sslSF = new EngageSocketFactory(localTrustStore);
    sslSF.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    pinningScheme = new Scheme("https", sslSF, 443);

    // Registered last, so the pinning scheme is the initial https handler.
    schemeRegistry.register(pinningScheme);
    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
    DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
    return httpClient;
  }

  /**
   * Will return the device name in the form of (<i>manufacturer</i> <i>model</i>).  If the manufacturer is the first token
   * in the model, the manufacturer will be excluded.
   *
   * @return manufacturer and model pair string
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // If the model already starts with the manufacturer, only the model is shown, so the
    // manufacturer is not repeated.
    return (model.startsWith(manufacturer)) ? StringUtil.capitalize(model) : StringUtil.capitalize(manufacturer) + " " + model;
  }

  protected static int getResponseCode(HttpResponse response) {
    return response.getStatusLine().getStatusCode();
  }

  public static JSONObject executeHttpGetJSONObjectRequest(String uri) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    return executeHttpGetJSONObjectRequest(uri, null, null);
  }

  public static JSONObject executeHttpGetJSONObjectRequest(String uri, String username, String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    return executeHttpGetJSONObjectRequest(uri, "GET", new ArrayList<NameValuePair>(), username, password);
  }

  public static JSONObject executeHttpGetJSONObjectRequest(String uri, String method, List<NameValuePair> parameters, String username, String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    String response = executeHttpGetRequest(uri, method, parameters, username, password);
    return new JSONObject(response);
  }

  public static Object executeHttpGetJSONRequest(String uri) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    return executeHttpGetJSONRequest(uri, null, null);
  }

  public static Object executeHttpGetJSONRequest(String uri, String username, String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    return executeHttpGetJSONRequest(uri, "GET", username, password);
  }

  public static Object executeHttpGetJSONRequest(String uri, String method, String username, String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    String response = HttpUtil.executeHttpGetRequest(uri, method, new ArrayList<NameValuePair>(), username, password);
    // The body is treated as an array only when its first character is '['; leading whitespace
    // sends it to JSONObject.
    return (response.startsWith("[")) ? new JSONArray(response) : new JSONObject(response);
  }

  public static String executeHttpGetRequest(String uri, String method, List<NameValuePair> parameters, String username, String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    String response;
    // Any method other than POST, case-insensitive, falls through to a plain GET that ignores the
    // parameters.
    if ("POST".equals(method.toUpperCase())) {
      HttpPost httpMethod = new HttpPost(uri);
      httpMethod.setEntity(new UrlEncodedFormEntity(parameters));
      response = executeHttpGetRequest(httpMethod, username, password);
    } else {
      response = executeHttpGetRequest(uri, username, password);
    }

    return response;
  }

  /**
   * Performs an HTTP Get to the specified URI.
   *
   * @param uri      the URI to get
   * @param username the username for authentication, if necessary. Can be null.
   * @param password the password for authentication, if necessary. Can be null.
   * @return the string value
   * @throws IllegalStateException
   * @throws java.io.IOException
   */
  public static String executeHttpGetRequest(String uri, String username, String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    HttpGet httpget = new HttpGet(uri);
    return executeHttpGetRequest(httpget, username, password);
  }

  /**
   * @param httpmethod the HTTP method to call for the response
   * @param username   the username for authentication, if necessary. Can be null.
   * @param password   the password for authentication, if necessary. Can be null.
   * @return the response string
   * @throws IllegalStateException
   * @throws java.io.IOException   if the request fails or the response has no entity
   */
  public static String executeHttpGetRequest(HttpRequestBase httpmethod, String username, String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
    HttpResponse httpResponse;
    synchronized (HttpUtil.class) {
    HttpClient httpclient = getHttpClient(username, password);
    String host = httpmethod.getURI().getHost();
    SchemeRegistry schemeRegistry = httpclient.getConnectionManager().getSchemeRegistry();

    // test to see if we need to disable pinning for the uri
    if ((host != null) && ApplicationConstants.BASE_JSON_SERVER_URI.contains(host) || ApplicationConstants.BASE_SOAP_SERVER_URI.contains(host)) {
      Scheme scheme = schemeRegistry.getScheme("https");
      // The scheme is only swapped when it differs, which avoids churning the registry on every
      // request.
      if (scheme != pinningScheme) {
        schemeRegistry.unregister("https");
        schemeRegistry.register(pinningScheme);
      }
    } else {
      if (schemeRegistry.getScheme("https") != noPinningScheme) {
        schemeRegistry.unregister("https");
        schemeRegistry.register(noPinningScheme);
      }
    }

    httpResponse = httpclient.execute(httpmethod);
    }
    HttpEntity entity = httpResponse.getEntity();
    if (entity != null) {
      BufferedReader reader = null;
      try {
        // No charset is given, so the platform default is used instead of the response's declared
        // encoding.
        reader = new BufferedReader(new InputStreamReader(entity.getContent()));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        // Each line is ended with the system separator, so the result always ends with one and
        // original CR/LF endings are normalised.
        while ((line = reader.readLine()) != null) {
          stringBuilder.append(line);
          stringBuilder.append(LINE_SEPARATOR);
        }

        String response = stringBuilder.toString();
        return response;
      } catch (RuntimeException ex) {
        // In case of an unexpected exception you may need to allow
        // the connection to be released
        // and the connection can be released by calling abort()
        httpmethod.abort();
        throw ex;
      } finally {
        // Closing the input stream will trigger connection release
        // as well
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Log.w(TAG, "Exception closing BufferedReader", e);
          }
        }
      }
    }

    // Reached only when the response has no entity; any status code that carries a body is
    // returned as a success.
    int responseCode = getResponseCode(httpResponse);
    throw new IOException("Unexpected HTTP server response (response code=" + responseCode + ")");
  }

  /**
   * Performs an HTTP SOAP Post to the specified URI.
   *
   * @param uri                   the URI to get
   * @param soapAction            the soapAction
   * @param soapRequestMessage    the SOAP request message
   * @return a reader with a response
   */
  public static Reader executeHttpSoapRequest(String uri, String soapAction, String soapRequestMessage) throws Exception {
    HttpPost httpPost = new HttpPost(uri);
    HttpResponse httpResponse;
    synchronized (HttpUtil.class) {
    // SOAP calls always use pinning, whatever the host.
    HttpClient httpclient = getHttpClient(null, null);
    SchemeRegistry schemeRegistry = httpclient.getConnectionManager().getSchemeRegistry();
    Scheme scheme = schemeRegistry.getScheme("https");
    if (scheme != pinningScheme) {
      schemeRegistry.unregister("https");
      schemeRegistry.register(pinningScheme);
    }

    StringEntity stringEntity = new StringEntity(soapRequestMessage, UTF_8);
    stringEntity.setContentType("text/xml");

    httpPost.setEntity(stringEntity);

    httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
    httpPost.setHeader("SOAPAction", soapAction);
    // Sends an empty authorization header on every SOAP request.
    httpPost.setHeader("authorization", "");

    httpResponse = httpclient.execute(httpPost);
    }
    HttpEntity entity = httpResponse.getEntity();
    if (entity != null) {
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), UTF_8));
        // The caller owns this reader and must close it to release the pooled connection.
        return reader;
      } catch (RuntimeException ex) {
        // In case of an unexpected exception you may need to allow
        // the connection to be released
        // and the connection can be released by calling abort()
        httpPost.abort();
        throw ex;
      }
    }

    int responseCode = getResponseCode(httpResponse);
    throw new IOException("Unexpected HTTP server response (response code=" + responseCode + ")");
  }

  public static void logBigString(String str) {
    // walks the string in MAX_LENGTH sized batches without printing them
    if (str != null) {
      while (str.length() > MAX_LENGTH) {
        str = str.substring(MAX_LENGTH);
      }
    }
  }

  /**
   * Build up the full URI using parameters for GET.
   *
   * @param uri  the base uri
   * @param url  the http api url
   * @param args the parameters to append as a query string
   * @return the full uri
   */
  public static String buildFullUri(String uri, String url, List<NameValuePair> args) {
    return buildFullUri(uri, null, null, url, args);
  }

  /**
   * The username and password are not used in the built string.
   */
  public static String buildFullUri(String uri, String username, String password, String url, List<NameValuePair> args) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(uri);
    stringBuilder.append(url);
    if (args != null) {
      if (args.size() > 0) {
        boolean firstArg = true;
        for (NameValuePair parameter : args) {
          // If the url already contains '?', every argument, including the first, is joined with
          // '&'.
          if (firstArg && !url.contains("?")) {
            stringBuilder.append('?');
            firstArg = false;
          } else {
            stringBuilder.append('&');
          }
          stringBuilder.append(parameter.getName());
          stringBuilder.append('=');
          try {
            // The value is URL-encoded but the name is appended as-is.
            stringBuilder.append(URLEncoder.encode(parameter.getValue(), UTF_8));
          } catch (UnsupportedEncodingException e) {
            new RuntimeException("Unexpected exception", e);
          }
        }
      }
    }

    return stringBuilder.toString();
  }

  /**
   * Debug summary of the client params, for example
   * "connectionTimeout=20000-soTimeout=20000userAgent=...".
   */
  private static String toString(HttpParams httpParams) {
    StringBuilder stringBuilder = new StringBuilder();
    if (httpParams != null) {
      stringBuilder.append("connectionTimeout=");
      stringBuilder.append(HttpConnectionParams.getConnectionTimeout(httpParams));
      stringBuilder.append("-");
      stringBuilder.append("soTimeout=");
      stringBuilder.append(HttpConnectionParams.getSoTimeout(httpParams));
      stringBuilder.append("userAgent=");
      stringBuilder.append(httpParams.getParameter(CoreProtocolPNames.USER_AGENT));
    }
    return stringBuilder.toString();
  }
}
