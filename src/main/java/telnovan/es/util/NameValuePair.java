/*
 * A plain holder for a setting's name, value and description, all null until set. ConfigAccess
 * writes a non-null description as a "# " line above "name=value".
 */
package telnovan.es.util;

/**
 * A named value with its description, as the settings file holds it.
 */
public class NameValuePair {

    private String name;
    private String value;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
