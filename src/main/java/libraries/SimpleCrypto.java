/*
 * Encrypts and decrypts strings with AES under one fixed key, and computes hex MD5 digests.
 * encryptString turns the text into "<length>|<text>", pads it with NULs through nullPadString and
 * encrypts it without cipher padding. decryptString reverses this, using the length before the
 * first '|' to cut the original text back out of the padded result. Output is either Base64 or raw
 * bytes held as ISO-8859-1 characters, and decryptString must be given the same choice.
 */
package libraries;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public class SimpleCrypto {
    static final String AES_V1_KEY = "PLACEHOLDER_AES_KEY_32_BYTES_000";

    /**
     * Padding is measured in bytes of the platform default encoding but added as characters, each
     * NUL adding one byte. For example, a 20-byte input leaves 4, so 12 NULs are appended to reach
     * 32. Input that is already a multiple of 16, including an empty string, is returned
     * unchanged.
     */
    static String nullPadString(String original)
    {
        String output = original;
        int remain = output.getBytes().length % 16;

        if (remain != 0)
        {
            remain = 16 - remain;
            for (int i = 0; i < remain; i++)
            {
                output = output + '\0'; // pad with NUL characters up to the AES block size
            }

            return output;
        }

        return output;
    }
    public static String encryptString(String rawData, boolean encode) throws Exception
    {
        String encryptedOutputString;
        byte[] encryptedBytes = null;

        // the same fixed key that decryptString uses
        String key = AES_V1_KEY;
        byte[] raw = key.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        try {
            // For example, "hello" becomes "5|hello". The prefix counts Java chars, not encoded
            // bytes.
            String input = Integer.toString(rawData.length()) + '|' + rawData;

            // NoPadding only accepts whole 16-byte blocks, which nullPadString supplies.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encryptedBytes = cipher.doFinal(SimpleCrypto.nullPadString(input).getBytes());
        }
        catch (Exception e) {
        }

        // ISO-8859-1 maps every byte value 0-255 to exactly one char, so decryptString can recover
        // the same bytes with that charset.
        if (encode == true)
            encryptedOutputString = Base64.encodeBytes(encryptedBytes);
        else
            encryptedOutputString = new String(encryptedBytes, "ISO-8859-1");

        return encryptedOutputString;
    }

    public static String decryptString(String encryptedData, boolean decode) throws Exception
    {
        byte[] encryptedBytes;
        String rawOutputString;
        byte[] rawBytes = null;

        if (decode == true)
            encryptedBytes = Base64.decode(encryptedData.getBytes());
        else
            encryptedBytes = encryptedData.getBytes("ISO-8859-1");

        String key = AES_V1_KEY;
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        try{
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            rawBytes = cipher.doFinal(encryptedBytes);
        }
        catch (Exception e) {
        }

        rawOutputString = new String(rawBytes);

        // plaintext is stored as "<length>|<data>" followed by NUL padding
        int delimiter = rawOutputString.indexOf('|');
        // Tracing "5|hello" plus NULs: delimiter is 1 and length is 5, so the return takes
        // substring(2, 7), which is "hello", and the NUL padding is dropped.
        int length = Integer.valueOf(rawOutputString.substring(0, delimiter));

        return rawOutputString.substring(delimiter + 1, length + delimiter + 1);
    }

    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest read as a positive number, so no minus sign appears.
            // Leading zero bytes produce no digits, so the loop below left-pads the result to 32
            // hex characters.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            // Callers get null when the runtime has no MD5 provider.
            return null;
        }
    }
}
