package com.ibm.jsse2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * An implementation of a javax.net.ssl.KeyManagerFactory.
 */
abstract class BaseKeyManagerFactory extends KeyManagerFactorySpi {
    
    /**
     * The KeyManager implemented by this factory.
     */
    X509ExtendedKeyManager keyManager;

    /**
     * True if the factory has been initialized, a prerequisite of a call
     * to the engineGetKeyManagers method.
     *
     * @see #engineGetKeyManagers
     */
    boolean initialized;
    
    public BaseKeyManagerFactory() {
    	super();
    }

    /**
     * Returns the key manager.
     */
    protected KeyManager[] engineGetKeyManagers() {
    
    	if (!initialized) {
	    throw new IllegalStateException(strings[24]);
	}

        return new KeyManager[] { keyManager };
    }

    static boolean fileExists (final File file) {
    	Boolean retval = (Boolean) AccessController.doPrivileged (
			new PrivilegedAction() {
			    public Object run () {
				if (file.exists())
				    return new Boolean(true);
				return new Boolean(false);
			    }	
			}
        );
	
	return retval.booleanValue();
    }
    
    static URI toUri (final File file) throws Exception {
    	URI result;
	
	result = (URI) AccessController.doPrivileged (
			new PrivilegedExceptionAction () {
			    public Object run () throws IOException {
			    	return file.toURI();
			    }
			}
	    	 );
		
	return result;		
    }
    
    static InputStream openStream (final URL fileURL) throws Exception {
    	InputStream is;
	
	is = (InputStream) AccessController.doPrivileged (
			new PrivilegedExceptionAction () {
			    public Object run () throws IOException {
			    	return fileURL.openStream();
			    }
			}
	    	 );
		
	return is;		
    }
    
    static KeyStore loadKeyStore(String algorithm) throws Exception {
    
    	final String functionCls = strings[1];
	
	final Map properties = new HashMap();
	
	final String fileSep = File.separator;
	
	KeyStore ks = null;
	InputStream is = null;

	AccessController.doPrivileged (
	    new PrivilegedExceptionAction() {

		// Names of the system properties that are read and of the keys they are stored under.
		private static final String[] names;

		static {
		    String[] ss = new String[13];
		    int k = 0;
		    String s = "\f\u000e\b\u00166Lq\u0003\u001bP\u0004=\u000e1\r\n\u0007$:\rm\u0003\t\f\u000e\b\u0016`\np\u000b\n\b\r\n\u0007$:\rm\u0003\u0010\r\n\u0007$:\rm\u0003?\f\u00188\u000b{\u0003\u001d\u0010\r\n\u0007$:\rm\u0003?\u001f\u0004=\u0015p\u0014\u000b\b\u0005\u0007\u001f\u0019)\u0007v\u0012\b\u000e\u0000\u0013\u0012\u001e\u0003k\u000e\b\u000e\u0000\u0013\u0012\u001e\u0003k\u000e\t\u0013\u001c\u001b\u0005`\np\u000b\n";
		    int j = s.length();
		    int n = 22;
		    int i = -1;
		    int key = 109;
		    boolean second = false;
		    while (true) {
			i++;
			char[] ac = s.substring(i, i + n).toCharArray();
			int pos = 0;
			do {
			    int mask;
			    switch (pos % 7) {
			    case 0:
				mask = 11;
				break;
			    case 1:
				mask = 2;
				break;
			    case 2:
				mask = 19;
				break;
			    case 3:
				mask = 26;
				break;
			    case 4:
				mask = 35;
				break;
			    case 5:
				mask = 15;
				break;
			    default:
				mask = 114;
				break;
			    }
			    ac[pos] = (char) (ac[pos] ^ (key ^ mask));
			    pos++;
			} while (pos < ac.length);
			ss[k++] = new String(ac).intern();
			if ((i += n) < j) {
			    n = s.charAt(i);
			    continue;
			}
			if (second)
			    break;
			// The second encoded block has its own key and first length.
			s = "\u001f\u001d\u001b\u0005%_b\u0010\bC\u0017.\u001d\"\u001e\u0019\u00147)\u001e~\u0010,\u001f\u000b+\u0018h\u0010\u000e\f\u001e\u0019\u00147)\u001e~\u0010(\u0014\u00148\u001e\u001f\u001d\u001b\u0005%_b\u0010\bC\u0017.\u001d\"\u001e\u0019\u00147)\u001e~\u0010,\f\u0017.\u0006c\u0007\u0018\u001a\u001f\u001d\u001b\u0005%_b\u0010\bC\u0017.\u001d\"\u001e\u0019\u00147)\u001e~\u0010(\u0014\u00148";
			j = s.length();
			n = 30;
			i = -1;
			key = 126;
			second = true;
		    }
		    names = ss;
		}

		public Object run () throws Exception {
		    try {
			properties.put (names[2], System.getProperty (names[0], ""));

			if (ProviderSettings.useAlternateProperties())
			    properties.put (names[6], System.getProperty (names[8]));
			else
			    properties.put (names[7], System.getProperty (names[1]));

			properties.put (names[10], System.getProperty(names[12], KeyStore.getDefaultType()));
			properties.put (names[3], System.getProperty (names[9], ""));

			properties.put (names[4], System.getProperty (names[11], names[5]));
			return null;
		    }
		    catch (Exception e) {
			throw e;
		    }
		}
	    }
	);
	    
        String tout = (String) properties.get (strings[23]);

        storeType = (String) properties.get (strings[19]);

        if (strings[26].equals(storeType) && !strings[3].equals (tout))
            throw new IllegalArgumentException(strings[11]);

	if (!strings[30].equals (tout)) {
	    URL url;

	    if (tout.length() == 0) {
		String defaultTstr = "";
		    
                String userHome = (String) properties.get (strings[0]);
                // Look for a default store in two locations below the base directory
                File defFile = new File(userHome 
                    + fileSep 
                    + strings[10] 
                    + fileSep 
                    + strings[18] 
                    + fileSep 
                    + strings[8]);
                    	
                if (fileExists(defFile)) {
                    tout = defFile.getPath();
                }
                else {
		    defFile = new File( userHome 
                        + fileSep 
                        + strings[5] 
                        + fileSep 
                        + strings[7] 
                        + fileSep 
                        + strings[9]);
                        	 
		    if (fileExists(defFile)) {
                        tout = defFile.getPath();
		    }
		    else {
                        throw new Exception(strings[27] + defFile);
                    }
                }
            }
                
            try {
	    	url = new URL(tout);
	    }
            catch (MalformedURLException e) {	     
                //== If the URL is bad, try a file path ...
                File file =  new File (tout);
		
                if (fileExists(file))
                    url = toUri(file).toURL();
                else
                    throw new Exception (strings[14] + file);
            }
	    is = openStream (url);
	}
    
	try{
            String s = (String) properties.get (strings[25]);
            if (SSLLogger.isOn && SSLLogger.isOn(strings[12])) {
                SSLLogger.finest (strings[4] + tout);
                SSLLogger.finest (strings[21] + storeType);
                SSLLogger.finest (strings[17] + s);
            }
                
            if (storeType.length() == 0){
                return ks;
	    }
        
            if (SSLLogger.isOn)
                if (SSLLogger.isOn(strings[22]))
                    SSLLogger.finest(strings[6]);

            if (s.length() == 0) {
                ks = KeyStore.getInstance(storeType); 
            }
            else {
                ks = KeyStore.getInstance(storeType, s);
            }
            String tpwd = (String) properties.get (strings[31]);

            if (tpwd.length() != 0)
                password = tpwd.toCharArray();

            // This store type with this password value is loaded without a password
            if (strings[20].equals(storeType)
            && tpwd.equals(strings[28])) {
                ks.load(is, null);
                return ks;
            }
                    
            ks.load(is, password);
        }
        finally {
            if (is != null) {
                is.close(); // Release store
                is = null;
            }
        }

        return ks;
    }
        
    final static KeyManager[] createKeyManagers() throws Exception {
    
    	KeyManagerFactory factory;
	KeyStore ks;
	InputStream fin = null;
	try {
	    ks = loadKeyStore(strings[22]);
	} 
	catch (SecurityException e) {
	    if (SSLLogger.isOn)
		if (SSLLogger.isOn(strings[22]))
		    SSLLogger.finest (strings[13] + e);
	    throw e;
	}
	catch (Error e) {
	    if (SSLLogger.isOn)
		if (SSLLogger.isOn(strings[22]))
	    	    SSLLogger.finest (strings[29] + e);
	    throw e;	
	}
	catch (RuntimeException e) {
	    if (SSLLogger.isOn)
		if (SSLLogger.isOn(strings[22]))
		    SSLLogger.finest(strings[15] + e);
	    throw e;	
	}
	catch (Exception e) {
	    if (SSLLogger.isOn)
		if (SSLLogger.isOn(strings[22]))
		    SSLLogger.finest (strings[32] + e);
	    throw new KeyStoreException(strings[2] + e);
	}
	
	if (SSLLogger.isOn)
	    if (SSLLogger.isOn(strings[22]))
		SSLLogger.finest (strings[16] +
			KeyManagerFactory.getDefaultAlgorithm());
		
	factory = KeyManagerFactory.getInstance(
			KeyManagerFactory.getDefaultAlgorithm());

        if (strings[20].equals(storeType))
        	factory.init(ks, null);
        else 
        	factory.init(ks, password);
        
	return factory.getKeyManagers();
    }

    /**
     * The password of the default key store.
     */
    private static char[] password;

    /**
     * The type of the default key store.
     */
    private static String storeType;

    private static final String noFileSentinel;
    private static final String passwordlessType;
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] ss = new String[33];
        int k = 0;
        String s = "\u001d\u000b,\u0014t\u0017_\u001d\f\u0019\u000b \u0015o\u0013R&\u0010.\u0003A)\u0005\u0016.\u0013H\u0013FU\u0005\"\u0012A\u0005X\u001c\n&QP\u001eNU\u0000$\u0017E\u0003G\u0001D*\u0014]VX\u0001\u000b3\u0014\u001eV\u0004;+\u000f4\r\u001e\u00018\"P\u0019Y\u0010D(\u0002\u001eV\u0003\u0019\r#";
        int j = s.length();
        int n = 8;
        int i = -1;
        int key = 120;
        boolean second = false;
        while (true) {
            i++;
            char[] ac = s.substring(i, i + n).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 83;
                    break;
                }
                ac[pos] = (char) (ac[pos] ^ (key ^ mask));
                pos++;
            } while (pos < ac.length);
            ss[k++] = new String(ac).intern();
            if ((i += n) < j) {
                n = s.charAt(i);
                continue;
            }
            if (second)
                break;
            // The second encoded block has its own key and first length.
            s = "9/\r !8k)a\u0017 n!k\b#$\u0007!s:z)\b;$\u001d'u<|5\b;$\u001d'u<|5\u00043.\n2D: \u00125y}`55J'r? ;$\u001d\u0007u<|5a\t!r'.2$D\u001aN\u001dKp6\f1osz8$D?d*]$.\u00161U*~5a\r'!\u0003E\u0013\u0012Ue/\n;$\u001d9`=o7$\u00161\u0003$\u0007!s:z)\u0004\u001c7d#z9.\ntm<o4(\n3!'f5a\u00001g2{<5D?d*.#5\u000b&di.\u001a;$\u001dtr'a\"$D2h?kp/\u000b !5a%/\u0000n!0\u00024\n h>k\u00159\u00071q'g?/D8n2j9/\u0003tu;kp%\u00012`&b$a\u000f1xs}$.\u00161;s\u001f4$\u00025t?zp*\u0001-!>o> \u00031sso<&\u000b&h'f={D\u0016;$\u001d\u0007u<|5a\u0014&n%g4$\u0016th 4p\b#$\u0007!s:z)\f;$\u001d\u0007u<|5\u0015\u001d$d\u0006\u0000\n'\u00070b\u0012;$\u001d\u0007u<|5a\u0010-q6.92^t\n4$\u00025t?z35\u001c\b;$\u001d\u0007u<|5$\u001b$\u001d\u0019`=o7$\u0016\u0012`0z?3\u001dth .>.\u0010th=g$(\u00058h)k4\u0010;$\u001d\u0007u<|5\u0011\u0016;w:j53\u0006\u0000\n'\u00070b\u001c>.D0d5o%-\u0010tj6wp2\u0010;s6.6.\u0011:ei.\b3)\u0005:f6g$%\u00153\u0016;ssb? \u0000=o4.$)\u0001te6h14\b !8k)a\u0017 n!kja\u0004\u001e\u000e*\u0011\u0010;$\u001d\u0007u<|5\u0011\u0005'r$a\"%)\u00159\u00071q'g?/D8n2j9/\u0003tu;kp%\u00012`&b$a\u000f1xs}$.\u00161;s";
            j = s.length();
            n = 14;
            i = -1;
            key = 93;
            second = true;
        }
        strings = ss;
        passwordlessType = strings[20];
        noFileSentinel = strings[30];

        password = null;
    }

    public static final class KeyStoreKeyManagerFactory extends BaseKeyManagerFactory {
    
        public KeyStoreKeyManagerFactory() {
            super();
        }

        /**
         * Inits the factory with a keystore.
         *
         * @param ks the keystore (or null if the default keystore is used)
         * @param password the password required to access the key manager (or null
         *                 if the default password is used)
         *
         * @throws KeyStoreException
         *           if an error occurrs accessing the key store
         * @throws NoSuchAlgorithmException
         *           if the key algorithm used by the key store isn't supported
         * @throws UnrecoverableKeyException
         *           if a required key can't be recovered
         *
         * @see KeyManagerFactorySpi
         */
        protected void engineInit(KeyStore ks, char[] password) 
                throws KeyStoreException, NoSuchAlgorithmException,
                    UnrecoverableKeyException {
    
	    //== Load the store if not supplied	
	    if (ks == null) {
	        try {
	    	    ks = loadKeyStore(messages[0]);
	    	    password = BaseKeyManagerFactory.password;
	        }
	        catch (SecurityException e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[2])) 
			    SSLLogger.finest(messages[6] + e);
		    throw e;
	        }
	        catch (Error e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[2])) 
			    SSLLogger.finest(messages[7] + e);
		    throw e;	
	        }
	        catch (RuntimeException e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[2])) 
			    SSLLogger.finest(messages[5] + e);
		    throw e;	
	        }
	        catch (Exception e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[2])) 
			    SSLLogger.finest(messages[1] + e);
		    throw new KeyStoreException(messages[3] + e);
	        }
	    }
	

	    keyManager = new KeyStoreKeyManager(ks, password);
	

	    initialized = true;
        }
    
        /**
         * Always rejects initialization with parameters.
         *
         * @param params ManagerFactoryParameters
         *
         * @throws InvalidAlgorithmParameterException
         *           always
         *
         * @see KeyManagerFactorySpi
         */
        protected void engineInit(ManagerFactoryParameters params)
    	    throws InvalidAlgorithmParameterException {
    	
    	    throw new InvalidAlgorithmParameterException(messages[4]);
        }
    
        private static final String[] messages;
    
        static {
            // Decodes the string table.
            String[] ss = new String[8];
            int k = 0;
            String s = "@\u000b$W\u0000!ML\u000b/)n\u0016>_\u0011;ED\u0000}V\u000e.HB\u0000:\u001a\u0015'I\u000b\n8\\\u0000:@_N6_\u0018o__\u0001/_[o\n@\u000b$W\u0000!ML\u000b/)[\u001c2X\r*A\u000b\u000f>Y\u0004<_B\u0000:\u001a\u0015'I\u000b\n8\\\u0000:@_N6_\u0018o__\u0001/_[o";
            int j = s.length();
            int n = 10;
            int i = -1;
            int key = 14;
            boolean second = false;
            while (true) {
                i++;
                char[] ac = s.substring(i, i + n).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 34;
                        break;
                    }
                    ac[pos] = (char) (ac[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < ac.length);
                ss[k++] = new String(ac).intern();
                if ((i += n) < j) {
                    n = s.charAt(i);
                    continue;
                }
                if (second)
                    break;
                // The second encoded block has its own key and first length.
                s = "\rTjHXx\u0007YQn\u0006Rz\u001b\u000b\u001ci\tPi\u0011\u000bE/\f\\x\rYR`\u001c\u0013h\r\u001c\u001cB\t]|\u0019\u001cNI\tPi\u0011\u000bE_\tA|\u0013\u001cHj\u001a@0+Ia\u001cZp\u001b<Dl\rCi\u0017\u0016R/\u0004\\|\u001a\u0010RhHGu\u001bYXj\u000eRh\u0012\r\u001cd\rJ=\r\rS}\r\t=1*Yl\u001dAt\n\u0000yw\u000bVm\n\u0010SaH_r\u001f\u001dUa\u000f\u0013i\u0016\u001c\u001ck\rU|\u000b\u0015H/\u0003Vd^\nH`\u001aV'^%<N}\u0007A=\u0012\u0016]k\u0001]z^\rTjHWx\u0018\u0018Ic\u001c\u0013v\u001b\u0000\u001c|\u001c\\o\u001bC\u001c";
                j = s.length();
                n = 61;
                i = -1;
                key = 92;
                second = true;
            }
            messages = ss;
        }
    }


    public static final class KeyStoreBuilderKeyManagerFactory extends BaseKeyManagerFactory {

        public KeyStoreBuilderKeyManagerFactory() {
            super();
        }

        /**
         * Inits the factory with a keystore.
         *
         * @param ks the keystore (or null if the default keystore is used)
         * @param password the password required to access the key manager (or null
         *                 if the default password is used)
         *
         * @throws KeyStoreException
         *           if an error occurrs accessing the key store
         * @throws NoSuchAlgorithmException
         *           if the key algorithm used by the key store isn't supported
         * @throws UnrecoverableKeyException
         *           if a required key can't be recovered
         *
         * @see KeyManagerFactorySpi
         */
        protected void engineInit(KeyStore ks, char[] password) 
            throws KeyStoreException, NoSuchAlgorithmException,
                    UnrecoverableKeyException {
    	

	    //== Load the store if not supplied	
	    if (ks == null) {
	        try {
	    	    ks = loadKeyStore(messages[5]);
	    	    password = BaseKeyManagerFactory.password;
	        }
	        catch (SecurityException e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[6])) 
			    SSLLogger.finest(messages[8] + e);
		    throw e;
	        }
	        catch (Error e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[6])) 
			    SSLLogger.finest(messages[4] + e);
		    throw e;	
	        }
	        catch (RuntimeException e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[6])) 
			    SSLLogger.finest(messages[7] + e);
		    throw e;	
	        }
	        catch (Exception e) {
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[6])) 
			    SSLLogger.finest(messages[9] + e);
		    throw new KeyStoreException(messages[10] + e);
	        }
	    }

	    try {
	        KeyStore.Builder builder = KeyStore.Builder.newInstance(ks, new KeyStore.PasswordProtection(password));
		    if (SSLLogger.isOn)
		        if (SSLLogger.isOn(messages[6])) {
		    	    try {
		    	        Enumeration names = ks.aliases();
			        while (names.hasMoreElements()) {
			    	    String name  = (String)names.nextElement();
				    if (ks.isKeyEntry(name)) {
				        Key key = ks.getKey(name, password);
				        if (key instanceof PrivateKey) {
				    	    String algorithm = key.getAlgorithm();
					    if (algorithm == messages[1]
					    && !CryptoFactory.isGcmUnavailable())
					        continue;
			    		    Certificate[] certs = ks.getCertificateChain(name);
			    		    if (certs != null
			    		    && certs.length != 0
			    		    && certs[0] instanceof X509Certificate) {
			    	    	        if (!(certs instanceof X509Certificate[])) {
				    		    X509Certificate[] x509certs = new X509Certificate[certs.length];
				    		    System.arraycopy(certs, 0, x509certs, 0, certs.length);
				    		    certs = x509certs;
				    	        }
				    	    
				    	        SSLLogger.fine(messages[0] + name, (Object[])certs);
				    	    }
				        }
				    }
			        }
			    }
			    catch (Exception e) {
			        // Listing the keys only serves logging; failures are ignored.
			    }
		        } 
		    keyManager = new BuilderKeyManager(builder);
	    }
	    catch (RuntimeException e) {
	        throw new KeyStoreException(messages[3], e);
	    }

	    initialized = true;
        }
    
        /**
         * Inits the factory with key store builders.
         *
         * @param params a KeyStoreBuilderParameters holding
         *               list of KeyStore.Builders
         *
         * @throws InvalidAlgorithmParameterException
         *           if given parameter is not KeyStoreBuilderParameters
         *
         * @see KeyManagerFactorySpi
         */
        protected void engineInit(ManagerFactoryParameters params)
    	    throws InvalidAlgorithmParameterException {
    	
    	    if (params instanceof KeyStoreBuilderParameters) {
    	        List builders = ((KeyStoreBuilderParameters) params).getParameters();
    	        keyManager = new BuilderKeyManager(builders);
    	    } else {
    	        throw new InvalidAlgorithmParameterException(messages[2]);
    	    }
    	    
    	    initialized = true;
        }
    
        private static final String[] messages; 
    
        static {
            // Decodes the string table.
            String[] ss = new String[11];
            int k = 0;
            String s = "gy,0Ubom{0b\u0018enyr10Lkd,w0i\u0002#\u0003HO\u0014BA};q_fsJ}6dWqx\\}'qUfuin&0Uvrx<7u\u0018lg,h,`]#Jie\u0006dWqdNi<|\\fs\\}'qUfuin&";
            int j = s.length();
            int n = 27;
            int i = -1;
            int key = 105;
            boolean second = false;
            while (true) {
                i++;
                char[] ac = s.substring(i, i + n).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 104;
                        break;
                    }
                    ac[pos] = (char) (ac[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < ac.length);
                ss[k++] = new String(ac).intern();
                if ((i += n) < j) {
                    n = s.charAt(i);
                    continue;
                }
                if (second)
                    break;
                // The second encoded block has its own key and first length.
                s = "zh.kBb4th+`\rw4rl9%@wzxn%w\rpfvd`qEs4rl9%^b{kl%\\{2j_6xvh$lCq4ma%%Isrx|,q\r}q`)3qBdq#)\nrl9hLxu~l2\nrl9hLxu~l20K|.qD{q\\q#`]b}vg`iBwppg'%Y~q9m%cLcxm)+`T6gmf2`\u001761Jl#p_\u007f``L8fHf`pf.%Ayu}`.b\rb||)$`Kwau}`nHo4j}/wH,4)\\q#`]b}vg`iBwppg'%Y~q9m%cLcxm)+`T6gmf2`\u00176)i{/gAsy9h#fHegpg'%Y~q9m%cLcxm)+`T6gmf2`\u00176";
                j = s.length();
                n = 44;
                i = -1;
                key = 124;
                second = true;
            }
            messages = ss;
        }
    }
}
