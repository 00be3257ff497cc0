package com.lorsatec.sdk.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against its published MD5.
 */
public class VerifyMD5 {

    /** True when the file's MD5 in hex equals md5 (case ignored); false on a null md5 or a read error. */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            return false;
        }
    }
}
