package com.ibm.jsse2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertPathParameters;
import java.security.cert.PKIXBuilderParameters;
import java.util.HashMap;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

abstract class TrustManagerFactoryBase extends TrustManagerFactorySpi {
    private static final String noFileMarker;
    private static final String storeTypeName;
    private X509TrustManager trustManager = null;
    private boolean initialized = false;
    private static final String[] strings;

    // Decodes the string table: each part is xor-ed with the part key and a rotating mask
    static {
        String[] decoded = new String[30];
        int count = 0;
        String data = "JW~\u0004VQ\u0006QWn'Pm\u0004WAn\u00053m@h\u0002Pk\u0006G`s\u0014Gr\u0006WJeWNm\u0013ZLe\u0010\u0002v\u001a[\u0005o\u0012Dc\u0007RQ+\u0003Pw\u0001J\u0005x\u0003Mp\u0017\u0004\u0005\bM@h\u0002Pk\u0006G\u000fJW~\u0004VQ\u0006QWnWKqH\u001e\u000eJW~\u0004VQ\u0006QWn#[r\u0017\u0014JW~\u0004VQ\u0006QWnWV{\u0002[\u0005b\u0004\u0018\"+{]h\u0012Rv\u001bQK+\u001bMc\u0016WKlWVj\u0017\u001eAn\u0011Cw\u001eJ\u0005\u007f\u0005Wq\u0006\u001eV\u007f\u0018PgH\u001e\u0012JW~\u0004VQ\u0006QWn'Cq\u0001IJy\u0013\fJW~\u0004Vo\u0013PDl\u0012P\u0007]Dh\u0012Pv\u0001\u0007]Dh\u0012Pv\u0001\u0003RLi\u0006nnH$\u00133\u0004pjE2\u001ePJ+\u0013Gd\u0013KI\u007fWVp\u0007MQ+\u0004Vm\u0000[\u0005m\u0018Wl\u0016\u0004\u0005\u0006nnH$\u00133&jW~\u0004VO\u0013PDl\u0012PD\u0013]Qd\u0005[\"\u001bM\u0005e\u0018V\"\u001bPL\u007f\u001eCn\u001bD@o\u0018JW~\u0004VQ\u0006QWnWRp\u001dHLo\u0012P\"\u001bM\u001f+\u001cJW~\u0004V\"\u0001JJy\u0012\u0002d\u001bR@+\u0019MvRXJ~\u0019F8R'{Wy\u0018P\"\u001eQDo\u001eLeRJMnWFg\u0014_Pg\u0003\u0002v\u0000KV\u007fWQv\u001dL@1W+NWd\u0015Ng\u001f\u001eDh\u0014Gq\u0001WKlWVj\u0017\u001eAn\u0011Cw\u001eJ\u0005\u007f\u0005Wq\u0006\u001eV\u007f\u0018PgH\u001e\nJW~\u0004VQ\u0006QWn\u000bTVx\u0012Ac\u0011[W\u007f\u0004\u0011JW~\u0004VQ\u0006QWn?Mo\u0017zLy2lPe\u0003Ko\u0017{]h\u0012Rv\u001bQK+\u001bMc\u0016WKlWVj\u0017\u001eAn\u0011Cw\u001eJ\u0005\u007f\u0005Wq\u0006\u001eV\u007f\u0018PgH\u001e\u0004pjE2\u0003RLi\bM@h\u0002Pk\u0006G";
        int dataLength = data.length();
        int partLength = '\u0012';
        int position = -1;
        int key = 56;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "\u0000\u0010)B\u000exH\u000f\u0005qP\u0005:\b\u001e\u0003*P\u0002\u0005R\u0005\u0003:\u0003\u001b#U\u001eQ=FV\u0018i$4\u007fT\u001e3HJ\u00057FV\"T\u001f\u0002+p\u00029T\u000f%&S\u0013vO\u0019Q\u000fh5\u0005\u0017[_\u0010\u0003\u001f6WV\"T\u001f\u0002+\u0003\u0005\"I\u0018\u0014";
            dataLength = data.length();
            partLength = 'H';
            position = -1;
            key = 108;
        }
        strings = decoded;
        noFileMarker = strings[25];
        storeTypeName = strings[15];
    }

    TrustManagerFactoryBase() {};

    abstract X509TrustManager createTrustManager( KeyStore keyStore ) throws KeyStoreException;
    abstract X509TrustManager createTrustManager( ManagerFactoryParameters params )
                                                                                    throws InvalidAlgorithmParameterException;
    
    @Override
    protected void engineInit( KeyStore store ) throws KeyStoreException {
    	
    	KeyStore keyStore = store;
        if ( keyStore == null ) {
        	try
            {
            	keyStore = loadKeyStore(strings[9]);
            }
            catch (SecurityException e)
            {
                if ( SSLLogger.isOn && SSLLogger.isOn(strings[8]))
                	SSLLogger.fine(strings[1] + e);
                
                throw e;
            }
            catch (Error e)
            {
            	if ( SSLLogger.isOn && SSLLogger.isOn(strings[8]))
            		SSLLogger.fine(strings[19] + e);
                
                throw e;
            }
            catch (RuntimeException e)
            {
            	if ( SSLLogger.isOn && SSLLogger.isOn(strings[8]))
            		SSLLogger.fine(strings[24] + e);
                
                throw e;
            }
            catch (Exception e)
            {
            	if ( SSLLogger.isOn && SSLLogger.isOn(strings[8]))
            		SSLLogger.fine(strings[6] + e);
                
                throw new KeyStoreException(strings[20] + e);
            }
        }

        trustManager = createTrustManager( keyStore );
        initialized = true;
    }
    
    @Override
    protected void engineInit( ManagerFactoryParameters parameters )
                                             throws InvalidAlgorithmParameterException {
        trustManager = createTrustManager(parameters);
        initialized = true;
    }
    
    @Override
    protected TrustManager[] engineGetTrustManagers() {
        if (!initialized)
            throw new IllegalStateException(strings[16]);
        return new TrustManager[] {
            trustManager
        };
    }

    private static boolean fileExists(final File file)
    {
        return ((Boolean)AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run()
            {
                if(file.exists())
                    return true;
                else
                    return false;
            }
        })).booleanValue();
    }
    
    static URI toUri( final File file ) throws Exception
    {
        return (URI)AccessController.doPrivileged(new PrivilegedExceptionAction() {
			@Override
			public Object run() throws IOException
            {
                return file.toURI();
            }
        });
    }

    static InputStream openStream( final URL fileURL )
        throws Exception
    {
        return (InputStream)AccessController.doPrivileged(new PrivilegedExceptionAction() {

			@Override
			public Object run()
                throws IOException
            {
                return fileURL.openStream();
            }
        });
    }
    
    static KeyStore loadKeyStore( String filename ) throws Exception {
        InputStream s = null;
        final HashMap props = new HashMap();
        String fileSep = File.separator;
        char chars[] = null;
        KeyStore keyStore = null;
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction() {

                private static final String keyNames[];

                // Decodes the property name table
                static {
                    String[] decoded = new String[12];
                    int count = 0;
                    String data = "\u0001\u0016(P,R(\u000e\u0003pB'\u0010h\u001f\u0005+B /2\u0004\u0005;e-\f#\u0011\u001f\u0005+B /2\u0004\u0005;y;\u0011#/\u001e, \u0001\u0016(P,R(\u000e\u0003pB'\u0010h\u001f\u0005+B /2\u0004\u0005;a&\u00130\u0002\u0013;C\n\u001f\u0005+B /2\u0004\u0005;\u0012\u001f\u0005+B /2\u0004\u0005;a&\u00130\u0002\u0013;C\u0018\u0001\u0016(P,R(\u000e\u0003pB'\u0010h\u001f\u0005+B /2\u0004\u0005; \u0001\u0016(P,R(\u000e\u0003pB'\u0010h\u001f\u0005+B /2\u0004\u0005;a5\u000f5\u001c\u0018,U\t\u0001\u0016(Pz\u0014)\u0006\u0012";
                    int dataLength = data.length();
                    int partLength = '\u001c';
                    int position = -1;
                    int key = 18;
                    boolean secondPart = false;
                    while (true) {
                        position++;
                        char[] chars = data.substring(position, position + partLength).toCharArray();
                        int index = 0;
                        do {
                            int mask;
                            switch (index % 7) {
                                case 0:
                                    mask = 121;
                                    break;
                                case 1:
                                    mask = 101;
                                    break;
                                case 2:
                                    mask = 76;
                                    break;
                                case 3:
                                    mask = 35;
                                    break;
                                case 4:
                                    mask = 70;
                                    break;
                                case 5:
                                    mask = 110;
                                    break;
                                default:
                                    mask = 84;
                                    break;
                            }
                            chars[index] = (char) (chars[index] ^ (key ^ mask));
                            index++;
                        } while (index < chars.length);
                        decoded[count++] = new String(chars).intern();
                        position += partLength;
                        if (position < dataLength) {
                            partLength = data.charAt(position);
                            continue;
                        }
                        if (secondPart) {
                            break;
                        }
                        secondPart = true;
                        data = "uoA(JEXnoQ\u0013Q{IEtF\u0012uoA(JEXnoQ\u000b_e_vrF?\ttnQ)\u0010~Clx\u000euoA(JEXnoQ\u000fGfI";
                        dataLength = data.length();
                        partLength = '\u0011';
                        position = -1;
                        key = 120;
                    }
                    keyNames = decoded;
                }

                @Override
                public Object run() throws Exception {
                    props.put(keyNames[3], System.getProperty(keyNames[5]));
                    if (ProviderSettings.useAlternateProperties())
                    	props.put(keyNames[1], System.getProperty(keyNames[10]));
                    else
                    	props.put(keyNames[8], System.getProperty(keyNames[7]));
                    props.put(keyNames[11], System.getProperty(keyNames[0], KeyStore.getDefaultType()));
                    props.put(keyNames[4], System.getProperty(keyNames[2], ""));
                    props.put(keyNames[9], System.getProperty(keyNames[6], ""));
                    return null;
                }
            }
            );
            String location=(String)props.get(strings[21]);
            String storeType = (String)props.get(strings[4]);
            if(strings[12].equals(storeType)){
                if(!strings[13].equals(location))
                    throw new IllegalArgumentException(strings[28]);
            }
            if(!strings[25].equals(location)) {
                if(location==null)
                {
                    String jsseHome = (String)props.get(strings[23]);
                    File file = new File(jsseHome + fileSep + strings[26] + fileSep + strings[27] + fileSep + strings[22]);
                    if(fileExists(file))
                        location = file.getPath();
                    else
                    {
                        StringBuilder path = new StringBuilder().append(jsseHome).append(fileSep);
                        
                        file = new File( path.append( strings[11] ).append( fileSep ).append( strings[2] )
								.append( fileSep ).append( strings[10] ).toString());
                        
                        if(fileExists(file))
                            location = file.getPath();
                        else
                            throw new Exception(strings[14] + file);
                    }
                }
                URL inputUrl;
                try {
					inputUrl = new URL(location);
				} catch (MalformedURLException e) {
					File file = new File(location);
	                if(fileExists(file)){
	                    inputUrl = toUri(file).toURL();
	                } else {
	                    throw new Exception(strings[18] + file);
	                }
				}
                
                s = openStream(inputUrl);
            }
            String providerName = (String)props.get(strings[0]);
            if(SSLLogger.isOn && SSLLogger.isOn(strings[8]))
            {
                SSLLogger.fine(strings[3] + location);
                SSLLogger.fine(strings[5] + storeType);
                SSLLogger.fine(strings[17] + providerName);
            }
            if(storeType.length() == 0)
                return keyStore;
            if(SSLLogger.isOn && SSLLogger.isOn(strings[8]))
                SSLLogger.fine(strings[29]);
            if(providerName.length() == 0){
                keyStore = KeyStore.getInstance(storeType);
            } else {
                keyStore = KeyStore.getInstance(storeType, providerName);
            }
            String passwordStr = (String)props.get(strings[7]);
            if(passwordStr.length() != 0)
                chars = passwordStr.toCharArray();
            keyStore.load(s, chars);
            if(chars != null)
            {
                // clear the password from memory
                for(int i = 0; i < chars.length; i++)
                    chars[i] = 0;

            }
        } finally {
            if(s != null)
                s.close();
        }
        return keyStore;
    }

    public static final class PkixTrustManagerFactory extends TrustManagerFactoryBase
    {

        private static final String strings2[];

        // Decodes the string table of this factory
        static
        {
            String[] decoded = new String[4];
            int count = 0;
            String data = "\u000e0nj";
            int dataLength = data.length();
            int partLength = '\u0004';
            int position = -1;
            int key = 97;
            boolean secondPart = false;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 70;
                            break;
                        case 3:
                            mask = 83;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 31;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += partLength;
                if (position < dataLength) {
                    partLength = data.charAt(position);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                secondPart = true;
                data = "F\u007f.~b2`Sz.*w!a\u0012z>-fspW7\b;`'BSc#\n`&aFZ*0s4w@G*,s>wFr9->qr9*B2fZC9+a'_Sy*9w!BSe*3w'w@dk3g f\u0012\u007f$2vsBy^\u0013\u001cg:~Vr9\u000es!s_r?;` \u0004b\\\u0002\u0006";
                dataLength = data.length();
                partLength = '5';
                position = -1;
                key = 13;
            }
            strings2 = decoded;
        }

        @Override
        X509TrustManager createTrustManager( KeyStore keyStore ) throws KeyStoreException {
            return new X509TrustManagerImpl(strings2[3], keyStore);
        }

        @Override
        X509TrustManager createTrustManager( ManagerFactoryParameters ctmParams )
                                                 throws InvalidAlgorithmParameterException {
            if(!(ctmParams instanceof CertPathTrustManagerParameters))
                throw new InvalidAlgorithmParameterException(strings2[1]);
            CertPathParameters certPathParams = ((CertPathTrustManagerParameters)ctmParams).getParameters();
            if(!(certPathParams instanceof PKIXBuilderParameters))
                throw new InvalidAlgorithmParameterException(strings2[2]);
            else
                return new X509TrustManagerImpl(strings2[0], (PKIXBuilderParameters) certPathParams);
        }
    }

    public static final class KeyStoreTrustManagerFactory extends TrustManagerFactoryBase
    {

        private static final String strings3[];

        // Decodes the string table of this factory
        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String data = "e%\u0003?\u0014\u0012?B$\u000bo\f\u0005\u0012E8N\"\u0019\u0019\u0006Q)\u001co\u001e\u0016\u0004B#\u001c6X\u0013\bS?N!\u0017\u0003GC?\u000bo5\u0016\tW+\u000b=>\u0016\u0004B#\u001c6(\u0016\u0015W!\u000b;\u001d\u0005\u0014";
            int dataLength = data.length();
            int partLength = '\u0006';
            int position = -1;
            int key = 30;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 40;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 121;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += partLength;
                if (position < dataLength) {
                    partLength = data.charAt(position);
                    continue;
                }
                break;
            }
            strings3 = decoded;
        }

        @Override
        X509TrustManager createTrustManager( KeyStore keyStore ) throws KeyStoreException {
            return new X509TrustManagerImpl(strings3[0], keyStore);
        }

        @Override
        X509TrustManager createTrustManager( ManagerFactoryParameters ctmParams )
                                                 throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException(strings3[1]);
        }
    }
}
