/*
 * Adds a disabled flag to a named setting, kept as the strings "true" or "false" and starting at
 * "false".
 */
package telnovan.es.util;

/**
 * A settings parameter that can be disabled ("true") or in force ("false").
 */
public class ConfigParameter extends NameValuePair {

    private String disabled = "false";

    public String getDisabled() {
        return disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }
}
