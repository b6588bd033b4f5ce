/*
 * Encrypts and decrypts strings with DES under a key generated when the object is created. The
 * constructor builds one cipher for each direction on that key. encrypt turns UTF-8 bytes into
 * Base64 ciphertext, and decrypt reverses those steps. Because the key is held only by the
 * instance, text encrypted by one instance can be decrypted only by that same instance;
 * getSecretKey exposes the key as Base64.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is deals with Encrypting,Decrypting a password.	  
 */

public class DPASecurityUsingDES
{
    private Cipher ecipher;
    private Cipher dcipher;
	private SecretKey key;
	/**
	 * Holds the last value returned by getSecretKey.
	 */
	private String temporaryKey; 
    private static final String RESOURCE = utilResource.class
    .getName();
									   
    /**
     * Creates the encryption and decryption ciphers with a newly generated DES key.
     */
    public DPASecurityUsingDES()
        throws DPAException
    {
		try{
			// A fresh random key is created for each instance; nothing here stores it or reloads
			// it.
			key=KeyGenerator.getInstance("DES").generateKey();
        	ecipher = Cipher.getInstance("DES");
        	dcipher = Cipher.getInstance("DES");

            // Both ciphers are initialised once and reused; doFinal resets a cipher to this
            // initialised state, so each encrypt or decrypt call starts clean.
            ecipher.init(Cipher.ENCRYPT_MODE, key);
            dcipher.init(Cipher.DECRYPT_MODE, key);
	   	}catch (NoSuchPaddingException e)  {
			// key is passed as the message argument; it is still null if key generation itself
			// failed.
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_INITIALIZING_CIPHER,
											new Object [] {key});
		}catch (NoSuchAlgorithmException e)  {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_INITIALIZING_CIPHER,
											new Object [] {key});
   		}catch (InvalidKeyException e)  {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_INITIALIZING_CIPHER,
											new Object [] {key});
   		}

	}
	 
    public String encrypt(String str) throws DPAException{
		try{
                                                                                                     								   
			// Encode the string into bytes using utf-8
			byte[] utf8 = str.getBytes("UTF8");

			// Encrypt
			byte[] enc = ecipher.doFinal(utf8);

			// Encode bytes to base64 to get a string
			Base64 base64 = new Base64();
			// Base64 keeps the binary ciphertext printable, and decrypt expects exactly this
			// encoding as input.
			return new String(base64.encode(enc));
		}catch (BadPaddingException e) { 
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_ENCRYPTING,
								new Object [] {str,key});
		}catch (IllegalBlockSizeException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_ENCRYPTING,
								new Object [] {str,key});
		}catch (UnsupportedEncodingException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_ENCRYPTING,
								new Object [] {str,key});
		}

    }

    public String decrypt(String str) throws DPAException{
		try{
			// Decode base64 to get bytes
			Base64 base64 = new Base64();
			// Input that is not valid Base64, or whose decoded length is not a whole number of DES
			// blocks, makes doFinal fail; the failure is reported as ERROR_WHILE_DECRYPTING.
			byte[] dec = base64.decode(str.getBytes());

			// Decrypt
			byte[] utf8 = dcipher.doFinal(dec);

			// Decode using utf-8
			return new String(utf8, "UTF8");

		}catch (BadPaddingException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_DECRYPTING,
											new Object [] {str,key});
		}catch (IllegalBlockSizeException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_DECRYPTING,
								new Object [] {str,key});
		}catch (UnsupportedEncodingException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_DECRYPTING,
								new Object [] {str,key});
   		}catch (IOException e) {
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_DECRYPTING,
								new Object [] {str,key});
		}

    }

    public String getSecretKey() {
		Base64 encoder = new Base64();
		// Encodes the raw key bytes as Base64 and caches the string in temporaryKey.
		temporaryKey =  encoder.encodeToString(key.getEncoded());
		return temporaryKey;
	}

	public static void main(String[] args){
		try{ 

    		// Sends a sample string through encrypt and then decrypt on one instance; this works
    		// because both ciphers share that instance's key.
    		DPASecurityUsingDES encrypter = new DPASecurityUsingDES();
									
	          // Encrypt
			String encrypted = encrypter.encrypt("Don't tell anybody!");
			System.out.println( " the encrypted:" +encrypted);
	
			// Decrypt
			String decrypted = encrypter.decrypt(encrypted);
			System.out.println(" the decrypted:" +decrypted);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
