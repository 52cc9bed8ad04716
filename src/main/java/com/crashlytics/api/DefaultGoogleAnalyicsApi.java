/*
 * Sends analytics hits in the background. A screen view or event is turned into form fields by the
 * injected transformer. A task is queued on the injected executor, and that task posts the fields
 * as a URL-encoded form to the collect endpoint through a proxy-aware client. The caller never
 * waits on or sees a network result, and errors are only logged.
 */
package com.crashlytics.api;

import com.crashlytics.api.net.proxy.ProtocolScheme;
import com.crashlytics.api.net.proxy.ProxyFactory;
import com.crashlytics.api.net.proxy.ProxySettings;
import com.crashlytics.reloc.org.apache.http.client.HttpClient;
import com.crashlytics.reloc.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.apache.http.message.BasicNameValuePair;
import com.crashlytics.tools.android.DeveloperTools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class DefaultGoogleAnalyicsApi
  implements GoogleAnalyticsApi
{
  public static final String BASE_URL = "https://ssl.google-analytics.com/collect";
  private final ExecutorService _executor;
  private final ProxyFactory _proxyFactory;
  private final GoogleAnalyticsFormDataTransformer _formDataTransformer;

  public DefaultGoogleAnalyicsApi(ExecutorService executorService, ProxyFactory proxyFactory, GoogleAnalyticsFormDataTransformer googleAnalyticsFormDataTransformer)
  {
    this._executor = executorService;
    this._proxyFactory = proxyFactory;
    this._formDataTransformer = googleAnalyticsFormDataTransformer;
  }

  public void recordScreenView(GoogleAnalyticsScreenView screenView)
  {
    List<BasicNameValuePair> formData = this._formDataTransformer.transformScreenViewToFormData(screenView);
    postToGoogleAnalytics(formData);
  }

  public void recordEvent(GoogleAnalyticsEvent event)
  {
    List<BasicNameValuePair> formData = this._formDataTransformer.transformEventToFormData(event);
    postToGoogleAnalytics(formData);
  }

  /**
   * Returns at once; the Runnable keeps the final formData list, so the list must not be changed
   * after this call. If the executor rejects the task, for example after shutdown, the hit is
   * logged and dropped.
   */
  private void postToGoogleAnalytics(final List<BasicNameValuePair> formData) {
    try {
      this._executor.execute(new Runnable()
      {
        public void run() {
          DefaultGoogleAnalyicsApi.this.doPostToGoogleAnalytics(formData);
        }
      });
    }
    catch (RejectedExecutionException e)
    {
      DeveloperTools.logE("Failed to enqueue analytics on the executor.", e);
    }
  }

  /**
   * Proxy settings are picked by the scheme of the request URI, which is https for BASE_URL, and
   * they supply both the request config and the client. Any exception is caught and logged, so a
   * failed hit never escapes the executor thread.
   */
  private void doPostToGoogleAnalytics(List<BasicNameValuePair> formData) {
    try {
      HttpPost post = new HttpPost(BASE_URL);
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formData);
      post.setEntity(formEntity);

      ProxySettings proxySettings = _proxyFactory.create(ProtocolScheme.getType(post.getURI()));
      post.setConfig(proxySettings.getConfig());
      HttpClient client = proxySettings.createClient();
 
      post.setConfig(proxySettings.getConfig());
      client.execute(post);
    }
    catch (Exception e) {
      DeveloperTools.logE("Error posting event to GA", e);
    }
  }
}
