/*
 * Mutable holder for a single encrypted geolocation string, which stays null until the setter
 * runs.
 */
package com.brasavia.naaccrprep.algorithms.encryptedGeolocation;

public class EncryptedGeolocationOutputDto {

    private String _encryptedGeolocation;

    public String getEncryptedGeolocation() {
        return _encryptedGeolocation;
    }

    public void setEncryptedGeolocation(String encryptedGeolocation) {
        _encryptedGeolocation = encryptedGeolocation;
    }
}
