/*
 * Describes a Maven repository by URL and optional credentials, and renders it as a Gradle
 * repository block. An authenticated repository produces a multi-line maven block with a
 * credentials section; any other produces a one-line maven block. Values are quoted unless this
 * instance equals OnboardingConstants.PROPERTIES_REPOSITORY. In that case they are emitted bare,
 * so Gradle reads them as expressions, not string literals. equals and hashCode compare the URL,
 * username and password.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.GradleUtils;

public class Repository {
    public static final String MAVEN_USERNAME_PROPERTY = "AUTHENTICATED_MAVEN_USERNAME";
    public static final String MAVEN_PASSWORD_PROPERTY = "AUTHENTICATED_MAVEN_PASSWORD";
    public static final String MAVEN_URL_PROPERTY = "AUTHENTICATED_MAVEN_URL";

    private final String _url;
    private final String _username;
    private final String _password;
    /**
     * Cached by getGradleRepositoryString on the first call; later calls return it even when given
     * another line separator.
     */
    private String _gradleRepository = null;

    /**
     * Both credentials are null, so isAuthenticated is false.
     */
    public static Repository createPublicRepository(String url) {
            return new Repository(url, null, null);
    }

    /**
     * Both credentials must be non-null, otherwise IllegalArgumentException is thrown; the URL is
     * not checked.
     */
    public static Repository createAuthenticatedRepository(String url, String username, String password) {
            if (username != null && password != null) {
                return new Repository(url, username, password);
            } else {
                throw new IllegalArgumentException();
            }
    }

    public boolean isAuthenticated() {
        return _username != null && _password != null;
    }

    public boolean usesGradleProperties() {
        return OnboardingConstants.PROPERTIES_REPOSITORY.equals(this);
    }

    private Repository(String url, String username, String password) {
        _url = url;
        _username = username;
        _password = password;
    }

    public String getUrl() {
        return _url;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public String getGradleRepositoryString(String lineSeparator) {
        if (_gradleRepository == null) {
            _gradleRepository = buildGradleRepositoryString(lineSeparator);
        }

        return _gradleRepository;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Repository that = (Repository) o;

        // _url is dereferenced directly, so equality assumes a non-null URL.
        if (!_url.equals(that._url)) return false;

        if (_password != null ? !_password.equals(that._password) : that._password != null)
            return false;
        if (_username != null ? !_username.equals(that._username) : that._username != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = _url.hashCode();
        result = 31 * result + (_username != null ? _username.hashCode() : 0);
        result = 31 * result + (_password != null ? _password.hashCode() : 0);
        return result;
    }

    private String buildGradleRepositoryString(String lineSeparator) {
        if (isAuthenticated()) {
            boolean usesGradleProperties = usesGradleProperties();

            // Example for a non-property repository: URL x becomes 'x' on the url line, and the
            // username and password are quoted the same way inside credentials, with each level
            // indented by GradleUtils.getTabs.
            String url = usesGradleProperties ? _url : '\'' + _url + '\'';
            String username = usesGradleProperties ? _username : '\'' + _username + '\'';
            String password = usesGradleProperties ? _password : '\'' + _password + '\'';

            return "maven {" + lineSeparator +
                    GradleUtils.getTabs(1) + "url " + url + lineSeparator +
                    GradleUtils.getTabs(1) + "credentials {" + lineSeparator +
                    GradleUtils.getTabs(2) + "username = " + username + lineSeparator +
                    GradleUtils.getTabs(2) + "password = " + password + lineSeparator +
                    GradleUtils.getTabs(1) + "}" + lineSeparator +
                    '}';
        } else {
            return "maven { url '" + _url + "' }";
        }
    }
}
