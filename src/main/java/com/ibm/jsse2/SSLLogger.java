package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.Extension;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import sun.security.action.GetPropertyAction;

public final class SSLLogger {
    private static LogSink sink;
    private static String filter;
    public static boolean isOn;
    private static boolean rawOutput;
    private static final String strings[];

    static  {
        // Decodes the string table from two length-prefixed encoded blocks
        String ss[] = new String[36];
        int i = 0;
        String s = "\"\bKR\u0001=jvX\n\u0006\nx8\"\bK\u0002\u00101vv\b\b\u0017\u0010,8rI\u001f\u001aB,jcK\u0002\u001c\u0005\rhI\u001d\u0013\u001avvg\\E\u0001\u00114\u0004jM\u0007\u0002+\"\bKR\u00124meO\n\u0010\u000b4qvQK\u0002\u00101vv\b\u001b\u001e\u0017?\u007fcJ\u0002\u001e\u000b,a\"\\\u0019\u0013\u00011ve*\"\bKR\u00129{iM\u001fRBx8\"\bK\u0002\u00101vv\b\u0019\u0013\u0015xKQdD&.\u000b8rI\b\u0019\u0007,k\u0004fI\u001f\u0013\u0007m[E\u001c\u00035}(jI\u0005\u0016\u00110yiMK\u0016\u0007:meO\u0002\u001c\u0005x{cFK\u0010\u0007xokL\u000e\u001c\u0007<8uA\u001f\u001aX\u0006q[\u0007\u0011\u0016 -\"\bKR\n9vf[\u0003\u0013\t=8\"\bK\u0002\u00101vv\b\u000e\u0013\u000108jI\u0005\u0016\u00110yiMK\u001f\u0007+kcO\u000e-\"\bKR\u00124ykF\u001f\u0017\u001a,8\"\bK\u001a\u0007 8f]\u0006\u0002B7~\"Z\u000e\u0011\r*|\"X\u0007\u0013\u000b6lgP\u001f$q[\u0007RBx8\"\bKRBx8\"\\\u001e\u0000\fxwl\b\u0018\u0001\u000ex|gJ\u001e\u0015\u00051ve3\"\bKR\u00069lc\bKRBx8\"\bK\u001a\u0007 8f]\u0006\u0002B7~\"M\n\u0011\nxpcF\u000f\u0001\n9sg\b\u0006\u0017\u0011+yeM1\"\bKR\u0006=~c]\u0007\u0006\u0001,`\"\bK\u0002\u00101vv\b\u000f\u0017\u00049mn\\K!1\u00148kF\u0002\u0006\u000b9tkR\n\u0006\u000b7v\u0004x\u0007$!*\"\bKR\t=aeM\u0005RBx8\"\bK\u0002\u00101vv\b\u0000\u0017\u001bx\u007fgF\u000e\u0000\u0003,qmFK\u0016\u0003,y,\"\bKR\u0016*mq\\\u0006\u0013\f9\u007fgZK\u0002\u00101vv\b\u001f\u0000\u0017+l\"E\n\u001c\u0003?}p\b\u001f\u0000\u0003;qlO\u0006rI\b\u0019\u0007,'q[\u0007\u0011\u0016 8\"\bKRBx8\"X\u0019\u001b\f,8Q{'1\r6lgP\u001fR\u0016*yaA\u0005\u0015#V@\u000eR\u00047tnG\u001c\u001b\f?8aI\u0005R\u0000=8w[\u000e\u0016B/qv@K\u0001\u00114\"!DI\u0002\u001e\u0007<8vGK\u0014\r*uc\\K\u0006\n=8rI\u0019\u0013\u000f=lgZ\u0018HB'\"\bKR\u0011=kqA\u0004\u001cBx8\"\bK\u0002\u00101vv\b\u0018\u0017\u0011+qmFK\u0013\u0001,qtA\u001f\u000b\trD\n\u001b\f,}z\\*\"\bKR\t=aoI\u0005\u0013\u0005=j\"\bK\u0002\u00101vv\b\u0000\u0017\u001bxucF\n\u0015\u0007*8vZ\n\u0011\u000b6\u007f$cD\u0007RBx8\"\bKRBx8\"\\\u001e\u0000\fxwl\b\n\u001e\u000ex|gJ\u001e\u0015\u00051ve3\"\bKR\u0014=j`G\u0018\u0017Bx8\"\bK\u0004\u0007*zm[\u000eR\n9vf[\u0003\u0013\t=8oM\u0018\u0001\u0003?}\"X\u0019\u001b\f,qlO,\"\bKR\u0011=kqA\u0004\u001c\u00019{jMK\u0002\u00101vv\b\u0018\u0017\u0011+qmFK\u0011\u0003;pg\b\u001f\u0000\u0003;qlO4\"\bKR\t*z7\bKRBx8\"\bK\u0002\u00101vv\b \u0017\u0010:}pG\u0018R\t=a\"M\u0013\u0011\n9veMK\u0006\u00109{kF\f\u0007q[\u0007H\u00034t";
        int k = s.length();
        char c = '(';
        int key = 96;
        boolean secondBlock = false;
        for(int j = -1;;) {
            char ac[] = s.substring(++j, j + c).toCharArray();
            int i1 = 0;
            do {
                int mask;
                switch(i1 % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 18;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 120;
                    break;
                }
                ac[i1] = (char)(ac[i1] ^ (key ^ mask));
                i1++;
            } while(i1 < ac.length);
            ss[i++] = (new String(ac)).intern();
            j += c;
            if(j < k) {
                c = s.charAt(j);
                continue;
            }
            if(secondBlock)
                break;
            secondBlock = true;
            s = "+\fFC\u00039ycI\n\u0013\u00039yc\u0019XZMmy7\u0001O\u0013K|53IGVPj8$\fY\u0003\"\u0005F\u00030\u001aF+&\u0011ZRM}ycI\n\u0013\u00039yc\fRCBw=c\rOQV~>*\u0007M\u0013Jw?,\u001bGRWp6-\u000f)\b\\R[77&\u001d\u0004WF{,$%1\fI\\Q}y'\fHFD~0-\u000e\nPBwy!\f\nDJ}<-\fN\u0013Tp-+S*cI\n\u0013Q|:,\u001bN\u0013\u00039ycI\nVMx;/\f\nCFkt1\fI\\Q}y7\u001bKPJw>";
            k = s.length();
            c = '&';
            key = 33;
            j = -1;
        }

        strings =  ss;
        String s3 = GetPropertyAction.privilegedGetProperty(strings[33]);
        if(s3 != null) {
            if(!s3.isEmpty()) {
                filter = s3.toLowerCase(Locale.ENGLISH);
                if(filter.equals(strings[2]))
                    printUsage();
                sink = new LogSink(strings[1], s3);
            } else {
                filter = null;
                sink = null;
            }
            isOn = true;
        } else {
            filter = null;
            sink = null;
            isOn = false;
        }
        if(System.getProperty(strings[6]).contains(strings[14]))
            rawOutput = true;
        else
            rawOutput = false;
    }

    private static void printUsage() {
        System.out.println();
        System.out.println(strings[29]);
        System.out.println(strings[32]);
        System.out.println();
        System.out.println(strings[24]);
        System.out.println(strings[11]);
        System.out.println(strings[18]);
        System.out.println();
        System.out.println(strings[19]);
        System.out.println(strings[35]);
        System.out.println(strings[9]);
        System.out.println(strings[15]);
        System.out.println(strings[21]);
        System.out.println(strings[13]);
        System.out.println(strings[26]);
        System.out.println(strings[23]);
        System.out.println(strings[16]);
        System.out.println(strings[3]);
        System.out.println(strings[27]);
        System.out.println(strings[0]);
        System.out.println();
        System.out.println(strings[7]);
        System.out.println(strings[12]);
        System.out.println(strings[25]);
        System.out.println();
        System.out.println(strings[34]);
        System.out.println(strings[10]);
        System.out.println(strings[4]);
        System.out.println();
        System.exit(0);
    }

    public static boolean isOn(String s) {
        if(filter == null)
            return false;
        if(filter.isEmpty())
            return true;
        String as[] = s.split(",");
        for(String s1 : as) {
            if(!matchesFilter(s1.trim()))
                return false;
        }

        return true;
    }

    private static boolean matchesFilter(String s) {
        String s1 = s.toLowerCase(Locale.ENGLISH);
        if(filter.contains(strings[30]) || filter.contains(strings[28]))
            return true;
        if(filter.replaceFirst(strings[8], "").contains(strings[31]) && !s1.equals(strings[17]) && !s1.equals(strings[5]) && !s1.equals(strings[22]))
            return true;
        return filter.contains(s1);
    }

    public static void severe(String s, Object... aobj) {
        log(Level.SEVERE, s, aobj);
    }

    public static void warning(String s, Object... aobj) {
        log(Level.WARNING, s, aobj);
    }

    public static void info(String s, Object... aobj) {
        log(Level.INFO, s, aobj);
    }

    public static void fine(String s, Object... aobj) {
        log(Level.FINE, s, aobj);
    }

    public static void finer(String s, Object... aobj) {
        log(Level.FINER, s, aobj);
    }

    public static void finest(String s, Object... aobj) {
        log(Level.ALL, s, aobj);
    }

    private static void log(Level level, String s, Object... aobj) {
        if(sink == null)
            return;
        if(!sink.isLoggable(level))
            return;
        if(aobj == null || aobj.length == 0) {
            sink.log(level, s, new Object[]{
                null
            });
            return;
        }
        try {
            String s1 = LogFormatter.toText(aobj);
            sink.log(level, s, s1);
        }
        catch(Exception exception) { }
    }

    static String formatArgs(Object... objs) {
        try {
            return LogFormatter.toText(objs);
        } catch (Exception e) {
            return strings[20] + e.getMessage();
        }
    }

    private static class LogSink {
        private final String name;
        private final boolean encodeOutput;
        private static final String strings[];

        static
        {
            String as[] = new String[3];
            int i = 0;
            String s = "}K\b?i%\u0005Mg>s?\u0005Mg>s?";
            int k = s.length();
            char c = '\u0006';
            for(int j = -1;;) {
                char ac[] = s.substring(++j, j + c).toCharArray();
                int i1 = 0;
                do {
                    int mask;
                    switch(i1 % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 98;
                        break;
                    }
                    ac[i1] = (char)(ac[i1] ^ (21 ^ mask));
                    i1++;
                } while(i1 < ac.length);
                as[i++] = (new String(ac)).intern();
                j += c;
                if(j < k) {
                    c = s.charAt(j);
                    continue;
                }
                break;
            }

            strings =  as;
        }

        LogSink(String s, String s1) {
            encodeOutput = !s1.toLowerCase(Locale.ENGLISH).contains(strings[0]);
            name = s;
        }

        public String getName() {
            return name;
        }

        public boolean isLoggable(Level level) {
            return level != Level.OFF;
        }

        public void log(Level level, String s, Throwable throwable) {
            if(!isLoggable(level))
                return;
            try {
                String s1 = LogFormatter.formatRecord(this, level, s, new Object[] { throwable });
                if(SSLLogger.rawOutput)
                    System.out.write(s1.getBytes());
                else
                    System.out.write(s1.getBytes(strings[1]));
            }
            catch(Exception exception) { }
        }

        public void log(Level level, String s, Object... aobj) {
            if(!isLoggable(level))
                return;
            try {
                String s1 = LogFormatter.formatRecord(this, level, s, aobj);
                if(SSLLogger.rawOutput)
                    System.out.write(s1.getBytes());
                else
                    System.out.write(s1.getBytes(strings[2]));
            }
            catch(Exception exception) { }
        }
    }

    private static class LogFormatter {
        private static final ThreadLocal<SimpleDateFormat> timestampFormat;
        private static final MessageFormat certificateFormat;
        private static final MessageFormat certificateExtensionsFormat;
        private static final MessageFormat messageFormat;
        private static final MessageFormat messageFormatEncoded;
        private static final MessageFormat paramMessageFormat;
        private static final MessageFormat paramMessageFormatEncoded;
        private static final MessageFormat blockFormat;
        private static final String strings[];

        static
        {
            // Decodes the string table from two length-prefixed encoded blocks
            String as[] = new String[26];
            int i = 0;
            String s = "oa&\u0001!M\u000em=m[\t\u0016\u00050\u00101\u0001$\u0004o 6^\t5/&E-\u0004Z+u\n(bb\u0019m\u001e]\"te\u0002a\u0010\u0001\u0010!\u000b{\u007f\u0010f\t\u00149u6\fq\u0004Z9:b\u0014fMG9{u\u0017#\u0019F,ysF#\u0017.u{Rj\u000fYcpe\u000ff_\u001a\u001eIZ0l\nS(h\u0005\u0018NPQ;$6*k\u0000x\\I1a$\u0001\u007f\u0016\u00070fmH~\u0011Oxgj\u00075\u0010\u0014e\u0010mK~g\u001dG\u00026\u0010\u0002a\u0010\u000b.\u007fd\bj\u000b].{b\u0019\u0005\u0018NPQ;\u0004o 6^\u000e8t}\u0012l\u001aZmiy\tq\u000eQ\u0005o 6'\t\u0003m:4";
            int k = s.length();
            char c = '\u0013';
            int key = 117;
            boolean secondBlock = false;
            for(int j = -1;;) {
                char ac[] = s.substring(++j, j + c).toCharArray();
                int i1 = 0;
                do {
                    int mask;
                    switch(i1 % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 65;
                        break;
                    }
                    ac[i1] = (char)(ac[i1] ^ (key ^ mask));
                    i1++;
                } while(i1 < ac.length);
                as[i++] = (new String(ac)).intern();
                j += c;
                if(j < k) {
                    c = s.charAt(j);
                    continue;
                }
                if(secondBlock)
                    break;
                secondBlock = true;
                s = ",'w0e\u000b\u0004n.#S*EH+'`GO\u000bRx9\"S$GRe)=X YH+'aGO\u000bRx57T$_\u0007y9p[)L\u001dy5$R(\u0011Rpn-0e\u000b\u001bx/%_7\u0011Rpo-0e\u000b\u001cd(pX M\u001dy9j\u001a>\u001f\u000f\u0001|pT*_Rj:$_7\u0011Rpi-0e\u000b\u0001~>:_&_H+'fGO\u000bRx)2P H\u0006+,%X)B\u0011+75C\u007f\u000b\t<!Z\u001aeN\n\u007f9>I,D\u001cxfpaOPJvV\r0bVU$pl-F>\u001a\u000fw'bG9PAv +\u000e8W\t>!,AsVR#V+\r8![\u0001\t\u007f4\"U2J\u0010g9\u0002\u0001!\u0005a=&[k\u00a0,'w0e\u000b\u0004n.#S*EH+'`GO\u000bRx9\"S$GRe)=X YH+'aGO\u000bRx57T$_\u0007y9p[)L\u001dy5$R(\u0011Rpn-0e\u000b\u001bx/%_7\u0011Rpo-0e\u000b\u001cd(pX M\u001dy9j\u001a>\u001f\u000f\u0001|pT*_Rj:$_7\u0011Rpi-0e\u000b\u0001~>:_&_H+'fGO\u000bRx)2P H\u0006+,%X)B\u0011+75C\u007f\u000b\t<!Z\u001d8\f\u001cpl-F>\u001a\u000fw'bG9PAv +\u000e8W\t>!,AsVx\u001cpl-F>\u001a\u000fw'bG9PAv +\u000e8W\t>!,AsVx";
                k = s.length();
                c = '\u00b6';
                key = 51;
                j = -1;
            }

            strings =  as;
            timestampFormat = new ThreadLocal<SimpleDateFormat>() {
                private static final String pattern;

                static
                {
                    char ac2[] = "t\r7H`%_ \u0010*\u0011&\u0003(`\u0019tB>FA^'nK".toCharArray();
                    int j2 = 0;
                    do {
                        int mask;
                        switch(j2 % 7) {
                        case 0:
                            mask = 84;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 49;
                            break;
                        default:
                            mask = 75;
                            break;
                        }
                        ac2[j2] = (char)(ac2[j2] ^ (89 ^ mask));
                        j2++;
                    } while(j2 < ac2.length);
                    pattern = (new String(ac2)).intern();
                }

                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat(pattern, Locale.ENGLISH);
                }
            };
            certificateFormat = new MessageFormat( strings[23], Locale.ENGLISH);
            certificateExtensionsFormat = new MessageFormat( strings[18], Locale.ENGLISH);
            messageFormat = new MessageFormat( strings[24], Locale.ENGLISH);
            messageFormatEncoded = new MessageFormat( strings[25], Locale.ENGLISH);
            paramMessageFormat = new MessageFormat( strings[19], Locale.ENGLISH);
            paramMessageFormatEncoded = new MessageFormat( strings[9], Locale.ENGLISH);
            blockFormat = new MessageFormat( strings[0], Locale.ENGLISH);
        }

        private static String formatRecord(LogSink sink, Level level, String s, Object... aobj) {
            if(aobj == null || aobj.length == 0 || aobj[0] == null) {
                Object aobj1[] = {
                        sink.name, level.getName(), BytesUtil.toHexString(Thread.currentThread().getId()), Thread.currentThread().getName(), timestampFormat.get().format(new Date(System.currentTimeMillis())), callerLocation(), s
                };
                if(sink.encodeOutput)
                    return messageFormatEncoded.format(aobj1);
                else
                    return messageFormat.format(aobj1);
            }
            Object aobj2[] = {
                    sink.name, level.getName(), BytesUtil.toHexString(Thread.currentThread().getId()), Thread.currentThread().getName(), timestampFormat.get().format(new Date(System.currentTimeMillis())), callerLocation(), s, sink.encodeOutput ? toText(aobj) : BytesUtil.formatText(toText(aobj))
            };
            if(sink.encodeOutput)
                return paramMessageFormatEncoded.format(aobj2);
            else
                return paramMessageFormat.format(aobj2);
        }

        private static String callerLocation() {
            int i = 0;
            StackTraceElement stacktraceelements[] = Thread.currentThread().getStackTrace();
            boolean searching = true;
            String s = strings[15];

            while (searching)
            {
                if (
                !stacktraceelements[i].getClassName().startsWith(strings[7]) &&
                !stacktraceelements[i].getClassName().startsWith(strings[22])) {
                    s = stacktraceelements[i].getFileName() + ":" + stacktraceelements[i].getLineNumber();
                    searching = false;
                } else {
                    i++;
                    if (i != stacktraceelements.length) searching = true;
                    else searching = false;
                }
            }

            return s;
        }

        private static String toText(Object... aobj) {
            StringBuilder stringbuilder = new StringBuilder(512);
            boolean first = true;

            for(int j1 = 0; aobj.length > j1; j1++) {
                Object obj = aobj[j1];
                if(first)
                    first = false;
                else
                    stringbuilder.append(strings[11]);
                if(obj instanceof Throwable)
                    stringbuilder.append(stackTraceText((Throwable)obj));
                else
                if(obj instanceof Certificate)
                    stringbuilder.append(certificateText((Certificate)obj));
                else
                if(obj instanceof ByteArrayInputStream)
                    stringbuilder.append(hexDumpText((ByteArrayInputStream)obj));
                else
                if(obj instanceof ByteBuffer)
                    stringbuilder.append(hexDumpText((ByteBuffer)obj));
                else
                if(obj instanceof byte[])
                    stringbuilder.append(hexDumpText(new ByteArrayInputStream((byte[])obj)));
                else
                if(obj instanceof Map.Entry)
                    stringbuilder.append(entryText((Map.Entry<String, ?>)obj));
                else
                    stringbuilder.append(valueText(obj));
            }
            return stringbuilder.toString();
        }

        private static String stackTraceText(Throwable throwable) {
            StringBuilder stringbuilder = new StringBuilder(512);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            try (PrintStream printstream = new PrintStream(bytearrayoutputstream)) {
                throwable.printStackTrace(printstream);
                if(SSLLogger.rawOutput)
                    stringbuilder.append(BytesUtil.formatText(bytearrayoutputstream.toString()));
                else
                    stringbuilder.append(BytesUtil.formatText(bytearrayoutputstream.toString(strings[8])));
            }
            catch(Exception exception) {
                System.out.println(strings[6] + exception);
            }
            Object aobj[] = {
                strings[20], stringbuilder.toString()
            };

            return blockFormat.format(aobj);
        }

        private static String certificateText(Certificate certificate) {
            if(!(certificate instanceof X509Certificate))
                return BytesUtil.formatText(certificate.toString());
            StringBuilder stringbuilder = new StringBuilder(512);
            try {
                X509CertImpl x509certimpl = X509CertImpl.toImpl((X509Certificate)certificate);
                X509CertInfo x509certinfo = (X509CertInfo)x509certimpl.get(strings[2]);
                CertificateExtensions certificateextensions = (CertificateExtensions)x509certinfo.get(strings[3]);
                if(certificateextensions == null) {
                    Object aobj[] = {
                        x509certimpl.getVersion(), BytesUtil.toHexString(x509certimpl.getSerialNumber().toByteArray()), x509certimpl.getSigAlgName(), x509certimpl.getIssuerX500Principal().toString(), timestampFormat.get().format(x509certimpl.getNotBefore()), timestampFormat.get().format(x509certimpl.getNotAfter()), x509certimpl.getSubjectX500Principal().toString(), x509certimpl.getPublicKey().getAlgorithm()
                    };
                    stringbuilder.append(BytesUtil.formatText(certificateFormat.format(aobj)));
                } else {
                    StringBuilder stringbuilder1 = new StringBuilder(512);
                    boolean flag = true;
                    for(Extension extension : (Collection<Extension>) (Collection) certificateextensions.getAllExtensions()) {
                        if(flag) {
                            flag = false;
                        } else {
                            stringbuilder1.append(strings[4]);
                        }
                        stringbuilder1.append(strings[10] + BytesUtil.formatText(extension.toString()) + strings[21]);
                    }

                    Object aobj1[] = {
                        x509certimpl.getVersion(), BytesUtil.toHexString(x509certimpl.getSerialNumber().toByteArray()), x509certimpl.getSigAlgName(), x509certimpl.getIssuerX500Principal().toString(), timestampFormat.get().format(x509certimpl.getNotBefore()), timestampFormat.get().format(x509certimpl.getNotAfter()), x509certimpl.getSubjectX500Principal().toString(), x509certimpl.getPublicKey().getAlgorithm(), BytesUtil.formatText(stringbuilder1.toString())
                    };
                    stringbuilder.append(BytesUtil.formatText(certificateExtensionsFormat.format(aobj1)));
                }
            }
            catch(Exception exception) { }
            Object aobj2[] = {
                strings[12], stringbuilder.toString()
            };

            return BytesUtil.formatText(blockFormat.format(aobj2));
        }

        private static String hexDumpText(ByteArrayInputStream bytearrayinputstream) {
            StringBuilder stringbuilder = new StringBuilder(512);
            try (ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream()) {
                (new HexDumpEncoder()).encodeBuffer(bytearrayinputstream, bytearrayoutputstream);
                stringbuilder.append(BytesUtil.formatText(bytearrayoutputstream.toString(strings[13])));
            }
            catch(IOException ioexception) { }
            return stringbuilder.toString();
        }

        private static String hexDumpText(ByteBuffer bytebuffer) {
            StringBuilder stringbuilder = new StringBuilder(512);
            try (ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream()) {
                (new HexDumpEncoder()).encodeBuffer(bytebuffer.duplicate(), bytearrayoutputstream);
                stringbuilder.append(BytesUtil.formatText(bytearrayoutputstream.toString(strings[8])));
            }
            catch(IOException ioexception) { }
            return stringbuilder.toString();
        }

        private static String entryText(Map.Entry<String, ?> entry) {
            String s = entry.getKey();
            Object obj = entry.getValue();

            String s1;

            if(obj instanceof String){
                s1 = "\"" + s + strings[1] + (String)obj + "\"";
            }else if(obj instanceof String[]){
                StringBuilder stringbuilder = new StringBuilder(512);
                String as[] = (String[])obj;
                stringbuilder.append("\"" + s + strings[16]);

                for(String s2 : as) {
                    stringbuilder.append(strings[17] + s2 + "\"");
                    if(s2 != as[as.length - 1])
                        stringbuilder.append(",");
                    stringbuilder.append("\n");
                }

                stringbuilder.append(strings[5]);
                s1 = stringbuilder.toString();
            }else if(obj instanceof byte[]){
                s1 = "\"" + s + strings[14] + BytesUtil.toHexString((byte[])obj) + "\"";
            }else if(obj instanceof Byte){
                s1 = "\"" + s + strings[14] + BytesUtil.toHexString(((Byte)obj).byteValue()) + "\"";
            }else{
                s1 = "\"" + s + strings[14] + obj.toString() + "\"";
            }
            return BytesUtil.formatText(s1);
        }

        private static String valueText(Object obj) {
            return String.valueOf(obj);
        }
    }
}
