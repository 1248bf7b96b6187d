/*
 * Issues and checks a one-time token kept in the HTTP session, and provides the reversible bit
 * encoding used for both the token and the session attribute names. generateAuthenticationKey
 * builds a plaintext from a random number, the activation key obtained by reflection, and a
 * timestamp. It stores each part encoded under an encoded attribute name and returns the encoded
 * plaintext. verifyAuthenticationKey later reads and removes those attributes, rebuilds the
 * plaintext and compares it with the request parameter. encryptionMessage and decryptionMessage
 * must stay inverse to each other, since every stored value passes through them.
 */
package telnovan.es.servlet.util;

import telnovan.es.util.Request;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the utility class to provide the necessary methods for
 * authentication of the simple servlet.
 */

public class ApplicationServletUtil {

	// request parameter and session attribute names for authorization
	private static final String AUTHORIZATION_PARAMETER 		= "authorization";
	/**
	 * These names are never used raw; each goes through encryptionMessage, so the session keys are
	 * the encoded forms.
	 */
	private static final String AUTHORIZATION_ATTRIBUTE 		= "authorization-attribute";
	private static final String AUTHORIZATION_ATTRIBUTE_RANDOM	= "authorization-attribute-random";
	private static final String AUTHORIZATION_ATTRIBUTE_TIME	= "authorization-attribute-time";
	
	private static final String LICENSE_CLASS_NAME 		= "telnovan.es.util.License";
	private static final String ACTIVATION_KEY_METHOD_NAME	= "getActivationKey";	
	/**
	 * Full month name, then day, year and time down to milliseconds, with no separators between
	 * them.
	 */
	private static final String DATE_PATTERN 				= "MMMMddyyyyHHmmssSSS";
	
	/**
	 * Returns true only when the parameter is present, all three attributes exist, and both
	 * comparisons below hold.
	 */
	public static boolean verifyAuthenticationKey(HttpServletRequest request) {
		
			boolean returnString = true;
			
			if (request.getParameter(AUTHORIZATION_PARAMETER) != null) {
				String randomString = decryptionMessage((String)request.getSession().getAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_RANDOM)));
				String timeStampString = decryptionMessage((String)request.getSession().getAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_TIME)));
				String encryptedString = decryptionMessage((String)request.getSession().getAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE)));
				
				// The attributes are removed before the comparison, whatever its outcome, so a
				// token verifies at most once. A second call in the same session returns false
				// until a new key is generated.
				request.getSession().removeAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_RANDOM));
				request.getSession().removeAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_TIME));
				request.getSession().removeAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE));
				
				if (randomString != null && timeStampString!= null && encryptedString != null) {
					
					String randomKey = null;
					
					try {
						// The static method is called with a null argument. Newlines in its result
						// become hyphens, exactly as in generateAuthenticationKey, so the rebuilt
						// plaintext matches the stored one.
						randomKey = Class.forName(LICENSE_CLASS_NAME).getMethod(ACTIVATION_KEY_METHOD_NAME, new Class[] {Request.class} ).invoke(null, new Object[] {null}).toString().replaceAll("\n", "-");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					
					// the key must match the licence and be the one this session was given
					if (!(randomString.concat(randomKey).concat(timeStampString).equals(encryptedString))
							|| !request.getParameter(AUTHORIZATION_PARAMETER).equals(encryptionMessage(encryptedString))) {
						
						// Two conditions must both hold. The stored plaintext must equal random
						// part, current activation key and timestamp joined together. The
						// parameter must equal the re-encoded plaintext, which is the string
						// generateAuthenticationKey returned.
						returnString = false;
					}
				} else {
					returnString = false;
				}
			} else {
				returnString = false;
			}
			return returnString;

		}
	
	/**
	 * Any reflection failure is only printed and leaves randomKey null; then nothing is stored and
	 * the empty string is returned.
	 */
	public static String generateAuthenticationKey(HttpServletRequest request) {
	
		String returnString = "";
		String randomKey = null;
		
		try {
			randomKey = Class.forName(LICENSE_CLASS_NAME).getMethod(ACTIVATION_KEY_METHOD_NAME, new Class[] {Request.class} ).invoke(null, new Object[] {null}).toString().replaceAll("\n", "-");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (randomKey != null) {
			 
			// random number between 100 and 99999
			String randomString = String.valueOf(new SecureRandom().nextInt(99900)+100);
			
			// nextInt(99900) gives 0 to 99899, so the sum spans 100 to 99999. Calling this again
			// in the same session overwrites all three attributes, replacing any earlier token.
			request.getSession().setAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_RANDOM), encryptionMessage(randomString));
			
			String timeStampString = new SimpleDateFormat(DATE_PATTERN).format(new Date());
			
			request.getSession().setAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE_TIME), encryptionMessage(timeStampString));
			
			// The three parts are joined with no separator; only the whole encoded string is
			// stored and handed out.
			String encryptedString = encryptionMessage(randomString.concat(randomKey).concat(timeStampString));
			
			request.getSession().setAttribute(encryptionMessage(AUTHORIZATION_ATTRIBUTE), encryptedString);
			
			// The caller receives exactly the value stored under the encoded
			// AUTHORIZATION_ATTRIBUTE name, which is what verification later checks the parameter
			// against.
			returnString = encryptedString;
		}
		
		return returnString;
	}

	/* Method to encrypt the message */
	public static String encryptionMessage(String action) {

		// Null passes through as null, which lets verifyAuthenticationKey decode missing
		// attributes and test for null afterwards.
		if (action == null) return null;

		int [] startBit = new int[10];

		// fill the first 9 bits with the special start bit series
		for (int i = 0; i < 9; i++) {
			// Positions 0 to 8 get 1,0,1,0,1,0,1,0,1; position 9 stays 0.
			startBit[i] = ((i%2) == 0) ? 1 : 0;
		}
		
		char [] message = new char[action.length()];

		// convert the string to the character array
		for (int j = 0; j < action.length(); j++){
			message[j] = (char)action.charAt(j);
		}
		// intialize the new instance of basic operations
		BasicOperation bopnew = new BasicOperation();

		// Each character becomes one group of bits followed by a space, so a two-character input
		// yields two space-terminated groups.
		int binary = 0;
		int limit = 0;

		int []pout = null;
		int []parrayAtPosition = null;
		String bitStream = new String("");
		
		for (int h = 0; h < message.length; h++) {

			// convert the character to its operand
			binary = bopnew.decimalToBinary(message[h]);
			
			pout = null;
			limit = 0;
			parrayAtPosition = new int[9];
			// if the character is in seven bit then do the following operation
			if (binary == 9 ) {
				// store the bit for seven bit
				for (int m = 1; m <= binary; m++) {
					// When decimalToBinary returns 9, positions 1 to 9 from binaryArrayAtPosition
					// fill array slots 0 to 8 directly.
					parrayAtPosition[m-1] = bopnew.binaryArrayAtPosition(m);
				}
				// do the xor operation of the seven bit
				limit = bopnew.xorop(parrayAtPosition, startBit, binary);
				
			} else {
				// do the following operation for the other than the seven bit binary conversion 
				// add 0 to the seven bit and store the consequent bits 
				parrayAtPosition[0] = 0;
				// For any other count, slot 0 holds a leading 0 and the bits follow from slot 1,
				// so the XOR covers that count plus one.
				for (int i = 1; i <= binary; i++) {
					parrayAtPosition[i] = bopnew.binaryArrayAtPosition(i);
				}
				// do the xor operation of the seven bit with the start bit
				limit = bopnew.xorop(parrayAtPosition, startBit, binary+1);
			}
			// xorop's return value is used as the number of result bits to read back through
			// xorinArrayAt.
			pout = new int[limit];

			for (int i = 0; i < limit; i++) {
				// store the xor character 
				pout[i] = bopnew.xorinArrayAt(i);
				// append them to bitStream
				bitStream += pout[i];
			}
			// add delimiter for the next character bits seperation
			bitStream += " ";
		}
		// The result holds only 0, 1 and spaces and ends with a space; an empty input gives an
		// empty string.
		return bitStream;
	}

	/* Method to decrypt the message */
	public static String decryptionMessage(String action) { 

		if (action == null) return null;

		String msg = action;
		char mchar[] = new char [msg.length()];
		int length = -1;

		// seperated the each bit stream into array
		for (int i = 0; i < msg.length(); i++) {
			// Characters other than 0, 1 and space are dropped before splitting.
			if ((msg.charAt(i) == '0') || (msg.charAt(i) == '1') || (msg.charAt(i) == ' ')) {
				length++;
				mchar[length] = msg.charAt(i);
			}
		}

		// splitted the bit stream string after each delimiter and store them
		String token = new String(mchar);
		String tokenStrings[] = token.split(" ");
		int[] tokenBits = new int[tokenStrings.length];

		for (int i = 0; i < tokenStrings.length; i++) {
			tokenBits[i] = Integer.parseInt(tokenStrings[i]);
		}

		//very harmless encryption with fixed pattern of bit for encryption 
		char [] startBit = new char[9];
		for (int i = 0; i < 9; i++) {
			startBit[i] = ((i%2) == 0) ? '1' : '0';
		}

		BasicOperation bopnew = new BasicOperation();
		 String bitString = new String("");
		int [] returnBit = null;

		for (int i = 0; i < tokenBits.length; i++)
		{
			returnBit = null;
			// do xor operation with the start bit for decrypting 
			int retval = bopnew.xorop(tokenStrings[i], startBit);

			returnBit = new int[retval];
			// read the xord text to array
			for(int j=0;j<retval;j++){
				returnBit[j] = bopnew.xorinArrayAt(j);
				bitString += (returnBit[j]);
			}
			// add delimiter to seperate each decrypted text
			bitString += " ";
		}

		String[] stringct = bitString.split(" ");

		BasicOperation bc = new BasicOperation();

		int []dummydata = new int[stringct.length];
		char []dummychar = new char[stringct.length];

		for (int i = 0; i < stringct.length; i++) {

			// Each restored group is parsed as a decimal-written number of 0s and 1s, converted by
			// binaryToDecimal, and cast to one char.
			dummydata[i]=bc.binaryToDecimal(Integer.parseInt(stringct[i]));
			dummychar[i] = (char) dummydata[i];
		}

		String finalString = new String(dummychar);

		return finalString;
	}

	/* service method for accessing the encryption and decryption */

	public static void main(String[] args) {
		
		// Reads one whitespace-delimited word from standard input and prints its encoding and the
		// decoded round trip.
		Scanner sc = new Scanner(System.in);
		System.out.println("Enter the message: ");
		String teststring = sc.next();
		System.out.println("\'"+teststring+"\' in encrypted message : "+encryptionMessage(teststring));
		System.out.println("\'"+encryptionMessage(teststring)+"\' in decrypted message : "+decryptionMessage(encryptionMessage(teststring)));
		sc.close();
	}

}
