/*
 * Verifies signatures and encrypts text with an RSA public key stored as public.key under the
 * configured adapter home. getPublicKey is the shared step: it deserializes a byte array from the
 * key file and turns it into an RSA PublicKey from its X.509 encoding. verify feeds the string's
 * bytes into an MD5WithRSA Signature and checks them against a Base64-encoded signature.
 * getEncryptedValue encrypts the UTF-8 text in fixed-size blocks with PKCS#1 padding and returns
 * the Base64 of all cipher blocks. Failures are reported as DPAException with utilResource message
 * keys.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is deals with verifying the signature of a particular string
 * public key is obtained to verify the signature
 * public key file should present as a byte array. 
 */
public class DPASecurity
{
	private static final String RESOURCE = utilResource.class.getName();	
    final static String KEY_ALGORITHM ="RSA";
	final static String SIGNATURE_ALGORITHM ="MD5WithRSA";

    /**
     * Within this class it logs only the failure case in isPublicKeyPresent.
     */
    public static final DPALogger logger = DPALogger.getLogger( DPASecurity.class );

    /**
     * Verifies the signature
     * @param dataString     input string
     * @param sign           input signature to verify
     * @return               true/false    
	 * @throws DPAException
     */
    public static boolean verify(String dataString, byte[] sign)
        throws DPAException
    {
        // The key path is built here from the HOME setting, so getPublicKey receives a non-null
        // name and skips its own default.
        String file = DPAConfiguration.getConfiguration(DPAPreferenceKey.HOME);      
        file = file + File.separator +"public.key";

        PublicKey pbKey = getPublicKey(file);
        Signature verifySignature = null;
		byte[] jSign = null;
        try
        {
            verifySignature = Signature.getInstance( SIGNATURE_ALGORITHM );
            verifySignature.initVerify( pbKey );

            // getBytes() uses the platform default charset, so signer and verifier must encode the
            // string the same way for the check to pass.
            byte[] data = dataString.getBytes();

            int index = 0;
            int int_length = data.length;
            
            // Bytes are fed one at a time; the result equals a single update with the whole array.
            while( index < int_length )
            {
                verifySignature.update( data[index] );
                index++;
            }
            // The signature arrives Base64-encoded and is decoded before verification; a mismatch
            // returns false, while a malformed signature raises SignatureException.
            return verifySignature.verify(new Base64().decode(sign));
        }
        catch ( NoSuchAlgorithmException nsaException )
        {
			// Every JCA failure in this method maps to PUBLIC_KEY_CORRUPT, with the original
			// exception kept as the cause.
			nsaException.printStackTrace();
			throw new DPAException( nsaException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
        }
        catch ( InvalidKeyException ikException )
        {
			ikException.printStackTrace();
			throw new DPAException( ikException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
        }
        catch ( SignatureException sException )
        {
			sException.printStackTrace();
			throw new DPAException( sException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
        }
    }

    /**
     * Reads the public key file and grabs the public key
     * @param fileName  input fileName
     * @return          publicKey of the file
	 * @throws DPAException
     */
     private static PublicKey getPublicKey( String fileName )
        throws DPAException
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        String locFile = null;

        // A null name falls back to public.key under the adapter home, the same path that verify
        // builds.
        if (null == fileName) {
			fileName = DPAConfiguration
					.getConfiguration(DPAPreferenceKey.HOME);
			fileName = fileName + File.separator + "public.key";

		}
		else {
			locFile = fileName;
		}
		// Checking existence first gives PUBLIC_KEY_NOT_FOUND with the path, instead of a generic
		// I/O error.
		if(!(new File(fileName)).exists())
			throw new DPAException( RESOURCE,  utilResource.PUBLIC_KEY_NOT_FOUND,new Object[] {fileName});

        try
        {
            fis = new FileInputStream( fileName );
            // The file must hold Java-serialized data; a plain key file fails the stream header
            // check in this constructor and is reported as PUBLIC_KEY_CORRUPT.
            ois = new ObjectInputStream( fis );
        }
        catch ( FileNotFoundException ffException )
        {
			throw new DPAException( ffException, RESOURCE,  utilResource.PUBLIC_KEY_NOT_FOUND,new Object[] {fileName});
        }
        catch ( IOException iException )
        {
			throw new DPAException( iException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {fileName});
        }

        Object obj = null;
        try
        {
            obj = ois.readObject();
        }
        catch ( ClassNotFoundException cnfException )
        {
			throw new DPAException( cnfException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
        }
        catch ( IOException iException )
        {
			throw new DPAException( iException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {fileName});
        }
        finally
        {
            // Closing the ObjectInputStream also closes the underlying FileInputStream; a failure
            // while closing is ignored, since the read has already finished or failed.
            try
            {
                ois.close();
            }
            catch ( IOException iException )
            {
            }
        }

		// Only a serialized byte[] is accepted, and it must be the X.509 encoding of an RSA public
		// key; any other object type falls through to PUBLIC_KEY_CORRUPT.
		if ( obj instanceof byte[] )
        {
            byte[] keyBytes = (byte[]) obj;
            X509EncodedKeySpec keyspec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = null;
            try
            {
                keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            }
            catch ( NoSuchAlgorithmException e )
            {
				throw new DPAException( e, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
            }

            PublicKey publicKey = null;
            try
            {
                publicKey = keyFactory.generatePublic(keyspec);
            }
            catch ( InvalidKeySpecException ikException )
            {
				throw new DPAException( ikException, RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});
            }
            return publicKey;
        }
		  throw new DPAException( RESOURCE,  utilResource.PUBLIC_KEY_CORRUPT,new Object[] {});

    }
	
	/**
	 * A Simple PlainText RSA Encryptor
	 * @param plainText
	 * @return the string that is encrypted
	 * @throws DPAException
	 */
	public static String getEncryptedValue(String plainText)
		throws DPAException
	{
		PublicKey publicKey = null;
		byte[] encrData = null;
                                                                                                         								   
		try{
			// null selects the default key file under the adapter home.
			publicKey = DPASecurity.getPublicKey(null);
													
		    byte[] clear = plainText.getBytes("UTF8");
		    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// With a 128-byte (1024-bit) modulus, PKCS#1 v1.5 padding allows at most 117 input
			// bytes per block, so 100-byte blocks fit.
			int blockSize = 100;
			int offset = 0;
		    // the input is encrypted in blocks of 100 bytes, each giving 128 bytes of output
		    int num = (int) Math.floor((clear.length-1)/blockSize) + 1;
		    // num rounds up to whole blocks: for 250 bytes, (250-1)/100 is 2 in integer division,
		    // so num is 3 and the buffer holds 384 bytes; an empty string gives -1/100 = 0, so num
		    // is 1.
		    int outSize = num * 128;
		    byte[] encrBytes = new byte[outSize];
		    offset = 0;
		    int outOffset = 0;
		    // Each full block advances the input by 100 bytes and the output by the count doFinal
		    // returns; the last block takes the remainder, such as bytes 200 to 249 of a 250-byte
		    // input, written at the current output offset.
		    for (int c=0; c < num; c++)
		    {
		        if (c < num-1)
		        {
		            outOffset = outOffset + cipher.doFinal(clear, offset, blockSize, encrBytes, outOffset);
		            offset = offset + blockSize;
		        }
		        else
		        {
		            cipher.doFinal(clear, offset, clear.length-offset, encrBytes, outOffset);
		        }
		    }   
						
			Base64 base64 = new Base64();
			// The cipher blocks are encoded back to back as one Base64 string, so decoding yields
			// them in the same order.
			return new String(base64.encode(encrBytes));
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including a missing or unreadable key file, is wrapped as
			// ERROR_WHILE_ENCRYPTING with the plain text as the message argument.
			throw new DPAException( e,RESOURCE, utilResource.ERROR_WHILE_ENCRYPTING,
								new Object [] {plainText});
		}
												
	}

    /**
     * Checks whether the public key file exists
     * @param fileName  input fileName, or null for the default file under the adapter home
     * @return          true if the file exists or the check failed
     */
     public static boolean isPublicKeyPresent( String fileName ){
 						
		try{
			// A null name resolves to the same default path that getPublicKey uses.
			if (null == fileName) {
				fileName = DPAConfiguration.getConfiguration(DPAPreferenceKey.HOME)
					+ File.separator + "public.key";
			}

			return new File(fileName).exists();
		}catch(Exception e){
	   		logger.error(LocaleUtilities.localize(RESOURCE, utilResource.PUBLIC_KEY_NOT_FOUND,
					new Object[] { fileName}));
		}
		return true;
	}

}
