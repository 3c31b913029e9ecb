package com.weldano.dps.util;

public class VersionComparator {

    /*
    * This method compares two version strings. Note: It does not handle
    * alphabetic or other version string characters.
    * @param str1 - version string ex: "1.0.3"
    * @param str2 - version string ex: "1.0.7"
    * @return - The result is a negative integer if str1 is _numerically_ less
    * than str2. The result is a positive integer if str1 is _numerically_
    * greater than str2. The result is zero if the strings are _numerically_
    * equal.
    */
    private int compareVersions(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version
        // string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number

        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else{
            // the strings are equal or one string is a substring of the other; zero segments
            // after the shorter one's end, as in "1.0.0" against "1.0", leave them equal
            String[] longer = vals1.length > vals2.length ? vals1 : vals2;
            while (i < longer.length && Integer.valueOf(longer[i]) == 0) {
                i++;
            }
            return i < longer.length ? Integer.signum(vals1.length - vals2.length) : 0;
        }
    }

    /**
     * @param version
     * @param baseVersion
     * @return True if version is greater than baseVersion
     */
    public boolean isNewer(String version, String baseVersion){
        try{
            // Non-numeric segments or null inputs throw, and every exception ends as false.
            if(compareVersions(version, baseVersion) > 0) {
                return true;
            }
        }catch(Exception e){
            //ignore all errors
        }
        return false;
    }
}
