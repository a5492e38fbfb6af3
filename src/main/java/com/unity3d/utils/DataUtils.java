/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * for null input or any failure.
 */
package com.unity3d.utils;

import java.security.MessageDigest;

public class DataUtils
{
    public static String encodeByMD5(String aInput) {
        if(aInput == null)
        {
            return null;
        }

        try {
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

            // Получаем MD5 хэш-сумму строки
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently on other devices.
            md5.update(aInput.getBytes());

            byte[] data = md5.digest();

            // Создаем строку для hex-представления хэша, удвоенной длины
            StringBuilder resultString = new StringBuilder(data.length * 2);

            // Преобразуем каждый байт в две hex-цифры
            for (byte b: data)
            {
                // The mask drops sign-extended bits of negative bytes: byte -93 (0xA3) gives 'a'
                // then '3'.
                resultString.append(hexDigits[(b >> 4) & 0xf]);
                resultString.append(hexDigits[b & 0xf]);
            }

            return resultString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
