/*
 * Holds the fixed list of feature names this app offers and passes that list to a device store.
 */
package renvolia.mobile.framework;

public class AppFeatures {
	
	/**
	 * INSERT OR REPLACE is SQLite syntax: a row that conflicts on a unique constraint replaces the
	 * existing row instead of being rejected.
	 */
	public static String SQL_INSERT_FEATURE = "INSERT OR REPLACE INTO AppFeature (cName) VALUES (?)";

    /**
     * Builds a new array on each call, so changes a caller makes to it do not reach later calls.
     */
    static String[] getAppFeatures(){
        String[] featureList = {"EDITTODO",
                           "PN",
                           "SCHEDULEUI",
                           "ARCHIVEMSG",
                           "MYCONTACTS",
                           "MYDOWNLOADS",
                           "PAPERNOTES",
                           "PAPERSURVEY",
                           "FLOORPLAN",
                           "OPENMAP",
                           "LIVEPOLL",
                           "SWITCHEVENT",
                           "LOGOUT",
                           "FACEBOOKSDK",
                           "TWITTERSDK",
                           "UPLOADPP",
                           "MYDOWNLOADSVERTWO",
                           "SUPPORT",
                           "SESSIONTRACKING",
                           "SCAVENGERHUNT",
                           "NOTES"};
        return featureList;
    }

/**
 * The store receives the whole list in one call; how it writes the names is up to its
 * implementation.
 */
static void updateAppFeaturesToStore(IDevStore store) {
    String[] featureList = getAppFeatures();
    store.updateAppFeaturesToStore(featureList);
}

}
