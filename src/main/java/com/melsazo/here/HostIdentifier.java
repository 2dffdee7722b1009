/*
 * Describes a host by five strings and tests whether two descriptions agree field by field, where
 * the ANY wildcard on either side matches anything and other values compare case-insensitively.
 */
package com.melsazo.here;

public class HostIdentifier
{
    public final static String ANY = "*";

    public final String OS;
    public final String OsVersion;
    public final String Manufacturer;
    public final String Model;
    public final String Codename;

    public HostIdentifier(
            String os,
            String osVersion,
            String manufacturer,
            String model,
            String codename)
    {
        this.OS = os;
        this.OsVersion = osVersion;
        this.Manufacturer = manufacturer;
        this.Model = model;
        this.Codename = codename;
    }

    public static HostIdentifier create(
        String os,
        String osVersion,
        String manufacturer,
        String model,
        String codename
    )
    {
        return new HostIdentifier(os, osVersion, manufacturer, model, codename);
    }

    /**
     * All five fields must match, and other must be non-null or reading its fields throws a
     * NullPointerException.
     */
    public boolean matches(HostIdentifier other)
    {
        return fieldMatches(OS, other.OS)
            && fieldMatches(OsVersion, other.OsVersion)
            && fieldMatches(Manufacturer, other.Manufacturer)
            && fieldMatches(Model, other.Model)
            && fieldMatches(Codename,other.Codename);
    }

    /**
     * Every clause needs a non-null value, so null against null is false, while null against "*"
     * matches; for example "Android" against "android" matches but "7.0" against null does not.
     */
    private boolean fieldMatches(String one, String other)
    {
        return (one != null && one.equals(ANY))
            || (other != null && other.equals(ANY))
            || (one != null && one.equalsIgnoreCase(other))
            || (other != null && other.equalsIgnoreCase(one));
    }
}
