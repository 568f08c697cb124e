/*
 * Keeps an optional passcode in a private app file as its Base64 encoding and checks entered codes
 * against it. initPasscodeFile must run first: until then the file field is null, so every check
 * passes and saving only logs an exception. A missing file and an empty file both mean that no
 * passcode is set.
 */
package app.callrecorder.core;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Class to store, verify and modify passcode.
 */
public class PasscodeStore {
    public static File passcodeFile;

    public static void initPasscodeFile(@NonNull Context context) {
        passcodeFile = new File(context.getFilesDir(), "passcode.key");
    }

    public static boolean verifyPasscode(String passcode) {
        if (!hasPasscode()) {
            return true;
        }
        if (passcode == null) {
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(passcodeFile, "r");
            byte[] currentPassCode = new byte[(int) raf.length()];
            int bytesRead = raf.read(currentPassCode, 0, currentPassCode.length);
            raf.close();

            // Compares the raw file bytes with the Base64.DEFAULT encoding of the entered text,
            // which ends in a newline. For example, "1234" must match the stored bytes MTIzNA==
            // plus a newline, nine bytes in all.
            return bytesRead <= 0 || Arrays.equals(currentPassCode,
                    Base64.encode(passcode.getBytes(), Base64.DEFAULT));
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void savePasscode(String passcode) {
        try {
            // Mode rwd writes file content through to storage on every write.
            RandomAccessFile raf = new RandomAccessFile(passcodeFile, "rwd");

            if (passcode == null) {
                // hasPasscode treats an empty file as no passcode, so saving null clears the
                // passcode without deleting the file.
                raf.setLength(0L);
            } else {
                byte[] encodedPass = Base64.encode(passcode.getBytes(), Base64.DEFAULT);
                raf.write(encodedPass, 0, encodedPass.length);
                // A longer passcode stored before leaves no bytes behind the new one.
                raf.setLength(encodedPass.length);
            }

            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deletePasscode() {
        if (hasPasscode()) {
            //noinspection ResultOfMethodCallIgnored
            passcodeFile.delete();
        }
    }

    public static boolean hasPasscode() {
        return passcodeFile != null && passcodeFile.exists() && passcodeFile.length() > 0L;
    }
}
