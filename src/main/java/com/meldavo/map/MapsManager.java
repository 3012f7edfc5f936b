/*
 * Declares a callback for a finished map download and map storage checks and actions; as written,
 * each check returns false and each action does nothing.
 */
package com.meldavo.map;

public class MapsManager {

    public interface MapsManagerInterface{
        /**
         * Passes the location UUIDs, the source URL and the local file path of the downloaded map.
         */
        public void onMapDownloaded(String locationsUuid, String mapsUrl, String mapFilepath);
    };

    //Methods
    public boolean mapUrlExistInDatabase(String locationUUid){
        return false;
    }
    public boolean mapFileExistsInFilesystem(String locationUuid){
        return false;
    }
    public boolean mapDataExistInDatabase(String locationUUid){
        return false;
    }
    public void saveMapDataFromDatabaseToFile(String locationUuid){
    }
    public void downloadMapFileAsync(String locationsUuid){
    }
}
