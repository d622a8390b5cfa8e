package com.ibm.jsse2.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class TrustProfileChecker {
	private final String name;

	private final String profile;

	private static final String stringA;

	private static final String stringB;

	private static final String stringC;

	private static final String stringD;

	private static final String stringE;

	private static final String stringF;

	private static final String stringG;

	private static final String stringH;

	private static final String stringI;

	private static final String stringJ;

	private static final String stringK;

	private static final String stringL;

	private static final int digitalSignatureBit;

	private static final int keyEnciphermentBit;

	private static final int keyAgreementBit;

	private static final Collection<String> digitalSignatureOids;

	private static final Collection<String> keyEnciphermentOids;

	private static final Collection<String> keyAgreementOids;

	private static final String[] strings;

	private TrustProfileChecker(String name, String profile) {
		this.name = name;
		this.profile = profile;
	}

	static TrustProfileChecker create(String name, String profile) {
		return new TrustProfileChecker(name, profile);
	}

	void checkTrusted(X509Certificate[] certChain, Object purposes,
			boolean allowInFipsMode) throws CertificateException {
		if (profile.equals(strings[39])) {
			return;
		}
		Set set = getCriticalExtensionOids(certChain[0]);

		if (profile.equals(strings[52])) {
			checkPurpose(certChain[0], (String) purposes, set);
		} else if (profile.equals(strings[23])) {
			checkLeafCertificate(certChain[0], set);
		} else if (profile.equals(strings[9])) {
			checkServerCertificate(certChain[0], set);
		} else if (profile.equals(strings[59])) {
			checkServerCertificate(certChain[0], set);
		} else if (profile.equals(strings[42])) {
			checkServerCertificate(certChain[0], set);
		} else if (profile.equals(strings[37])) {
			checkClientCertificate(certChain[0], set);
		} else {
			throw new CertificateException(
					strings[38] + this.profile);
		}
		if (allowInFipsMode)
			removeBasicConstraintsOid(set);
		if (!set.isEmpty())
			throw new CertificateException(
					"Unsupported critical extensions: " + set);
		ValidationListener[] ls = ValidationListener.listeners;
		for (ValidationListener listener : ls)
			listener.onValidated(this.profile, certChain);
	}

	@SuppressWarnings("unused")
	private Set<String> getCriticalExtensionOids(
			X509Certificate cert) {
		Set result = cert.getCriticalExtensionOIDs();
		if (result == null)
			result = Collections.emptySet();
		return result;
	}

	@SuppressWarnings("unused")
	private void removeBasicConstraintsOid(Set<String> criticalExtensionOids) throws CertificateException {
		criticalExtensionOids.remove(strings[16]);
	}

	@SuppressWarnings("unused")
	private boolean hasExtendedKeyUsage(X509Certificate cert,
			Set<String> criticality, String requiredOid)
			throws CertificateException {
		List keyUsageOids = cert.getExtendedKeyUsage();
		if (keyUsageOids == null)
			return true;
		if (keyUsageOids.contains(requiredOid))
			return true;
		if (keyUsageOids.contains(strings[35]))
			return true;

		return false;
	}

	@SuppressWarnings("unused")
	private boolean hasKeyUsageBit(X509Certificate cert, int bit)
			throws CertificateException {
		boolean[] keyUsageBits = cert.getKeyUsage();

		if (keyUsageBits == null)
			return true;
		if (keyUsageBits.length <= bit)
			return false;
		if (!keyUsageBits[bit])
			return false;
		return true;
	}

	@SuppressWarnings("unused")
	private void checkLeafCertificate(X509Certificate cert, Set<String> criticalExtensionOids) throws CertificateException {
		if (!hasKeyUsageBit(cert, digitalSignatureBit))
			throw new PolicyViolationException(strings[21],
					PolicyViolationException.INVALID_USAGE, cert);
		if (!hasExtendedKeyUsage(cert, criticalExtensionOids, strings[27]))
			throw new PolicyViolationException(strings[3],
					PolicyViolationException.INVALID_USAGE, cert);
		if (!CertificateChecks.isAllowed(cert, strings[13]))
			throw new PolicyViolationException(strings[1],
					PolicyViolationException.INVALID_USAGE, cert);
		criticalExtensionOids.remove(strings[50]);
		criticalExtensionOids.remove(strings[15]);
		criticalExtensionOids.remove(strings[12]);
		removeBasicConstraintsOid(criticalExtensionOids);
	}

	@SuppressWarnings("unused")
	private void checkPurpose(X509Certificate certificate, String purpose,
			Set<String> criticalExtensionOids) throws CertificateException {
		if (keyEnciphermentOids.contains(purpose)) {
			if (!hasKeyUsageBit(certificate, keyEnciphermentBit))
				throw new PolicyViolationException(
						strings[32],
						PolicyViolationException.INVALID_USAGE, certificate);
		} else if (digitalSignatureOids.contains(purpose)) {
			if (!hasKeyUsageBit(certificate, digitalSignatureBit))
				throw new PolicyViolationException(
						strings[58],
						PolicyViolationException.INVALID_USAGE, certificate);
		} else if (keyAgreementOids.contains(purpose)) {
			if (!hasKeyUsageBit(certificate, keyAgreementBit))
				throw new PolicyViolationException(
						strings[5],
						PolicyViolationException.INVALID_USAGE, certificate);
		} else {
			throw new CertificateException(
					strings[45] + purpose);
		}

		if (!(hasExtendedKeyUsage(certificate,
				criticalExtensionOids, strings[10])
				|| hasExtendedKeyUsage(certificate,
						criticalExtensionOids, strings[2])
				|| hasExtendedKeyUsage(certificate,
						criticalExtensionOids, strings[34])))
			throw new PolicyViolationException(
					strings[48], PolicyViolationException.INVALID_USAGE,
					certificate);
		if (!CertificateChecks.isAllowed(certificate, strings[53]))
			throw new PolicyViolationException(
					strings[44], PolicyViolationException.INVALID_USAGE,
					certificate);
		criticalExtensionOids.remove(strings[25]);
		criticalExtensionOids.remove(strings[47]);
		criticalExtensionOids.remove(strings[49]);
		removeBasicConstraintsOid(criticalExtensionOids);
	}

	@SuppressWarnings("unused")
	private void checkServerCertificate(X509Certificate cert, Set<String> criticalExtensionOids)
			throws CertificateException {
		if (!hasKeyUsageBit(cert, digitalSignatureBit))
			throw new PolicyViolationException(strings[58],
					PolicyViolationException.INVALID_USAGE, cert);
		if (!hasExtendedKeyUsage(cert, criticalExtensionOids, strings[4]))
			throw new PolicyViolationException(strings[60],
					PolicyViolationException.INVALID_USAGE, cert);
		// One profile skips the extra certificate check and keeps its extension OID
		if (!profile.equals(strings[31])) {
			if (!CertificateChecks.isAllowed(cert, strings[57]))
				throw new PolicyViolationException(strings[19],
						PolicyViolationException.INVALID_USAGE, cert);
			criticalExtensionOids.remove(strings[49]);
		}
		criticalExtensionOids.remove(strings[25]);
		criticalExtensionOids.remove(strings[47]);
		removeBasicConstraintsOid(criticalExtensionOids);
	}

	@SuppressWarnings("unused")
	private void checkClientCertificate(X509Certificate cert, Set<String> criticalExtensionOids) throws CertificateException {
		if (!hasKeyUsageBit(cert, digitalSignatureBit))
			throw new PolicyViolationException(strings[58],
					PolicyViolationException.INVALID_USAGE, cert);
		if (cert.getExtendedKeyUsage() == null)
			throw new PolicyViolationException(strings[6],
					PolicyViolationException.INVALID_USAGE, cert);
		if (!hasExtendedKeyUsage(cert, criticalExtensionOids, strings[36]))
			throw new PolicyViolationException(strings[46],
					PolicyViolationException.INVALID_USAGE, cert);
		criticalExtensionOids.remove(strings[25]);
		criticalExtensionOids.remove(strings[47]);
		removeBasicConstraintsOid(criticalExtensionOids);
	}

	// Decodes one XOR-masked entry of the string table.
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 59;
				break;
			case 2:
				mask = 34;
				break;
			case 3:
				mask = 97;
				break;
			case 4:
				mask = 42;
				break;
			case 5:
				mask = 127;
				break;
			default:
				mask = 68;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		String[] tmp = new String[61];
		int count = 0;

		// Each encoded block starts with a fixed first length; later lengths are stored inline
		String encoded = ")TZ\u0002^\u000b:!yd -;\u0006\u001fhl d;\u0002\u0019y%-h!C\u0002n%5d?\r\fhp4hx\u0002\u0001{j4d,\u000b\u0000<l5-6\f\u0019<d*a7\u0014\bx\u0015_24p#`W]24h<iPZ/5h9vRI!yd -;\u0006\u001fhl d;\u0002\u0019y%#u,\u0006\u0003x`\"-3\u0006\u0014<p5l?\u0006Mxj#~x\r\u0002h%6h*\u000e\u0004h%5h*\u0015\bn%'x,\u000b\brq/n9\u0017\u0004sk\u0011\\26h;vRC)+s#oM^243.yw2d>\n\u000e}q#-3\u0006\u0014<p5l?\u0006Mxj#~x\r\u0002h%6h*\u000e\u0004h%-h!C\f{w#h5\u0006\u0003h,.pl#c,C\u000eyw2d>\n\u000e}q#-0\u0002\u001e<k)-=\u001b\u0019yk\"h<C\u0006y|fx+\u0002\ny\u0006)TZ\u0014^\u0019\u0011\\26h;vRC)+s#oM^26\u0006\u001eyw0h*\u0011\\26h;vRC)+s#oM^24\u0011\\26h;vRC)+s#oM^21\t_20h?aM\\+\u0005\u000f}v/n\u0011\\26h;vRC)+s#oM^2=\t_20h?aM^+\t_20h?aM\\%\u0011\\26h;vRC)+s#oM^2<\b(_A\u000eR\n0,<>yw0h*C\u000eyw2d>\n\u000e}q#-3\u0006\u0014<j4-+\n\nrd2x*\u0006M}i!b*\n\u0019thfd+C\u0003sqfl4\u000f\u0002k`\"\n(_A\u000eR\u001d )OD=!yd -;\u0006\u001fhl d;\u0002\u0019y%-h!C\u0018od!hx\u0007\u0002yvfc7\u0017Ml`4`1\u0017Mxl!d,\u0002\u0001<v/j6\u0002\u0019iw#~\u0011\\26h;vRC)+s#oM^20\u0004\u0001yd \u0011\\26h;vRC)+s#oM^23\t_20h?aM\\)\u0011\\26h;vRC)+s#oM^22\u0011\\26h;vRC)+s#oM^24\t_20h?aM\\(\t_20h?aM^)\t_20h?aM^.\r\u001eyw0h*N\u0001yb'n!6.yw2d>\n\u000e}q#-3\u0006\u0014<p5l?\u0006Mxj#~x\r\u0002h%6h*\u000e\u0004h%-h!C\brf/}0\u0006\u001fq`(y\t(_A\u000eH\u00071>]\u0016\\26h;vRC(+w#kR\\24v#kM^";
		int length = encoded.length();
		int chunkLength = 6;
		int pos = -1;
		while (true) {
			pos++;
			tmp[count++] = decode(encoded.substring(pos, pos + chunkLength), 39);
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}

		encoded = "\u0010}\u007f'p.\u0002\u0011dd9\u0011\u0013}y't9\u001d\ffd<l \u0002\u0011}x\u0006A?#l,c\u0017w=!g-`B\u0002'8|1c\fR!%o+{I\u0018s\u0004L<$l\u0007w\u001d\u0001G\r@b\u0003p\u0000\u000b\rQ68\u007f'e\u0001N6-h!n\u000bg\u0010\u000eA\u0007Hia\u0017\u0019HEa68}+qEA2>lb|I[s%{bdEE=+}7eI\u00022&n-eEV;')+d\fL<>)#{@M$/mbqCPs>a'7\\W!:f1r\u001dw=!g-`B\u00020/{6~JK0+}'7\\W!:f1r\u0016\u0002Ka?#l,c\fA68}+qEA2>lbrTV6$m's\fI63)7dME6jm-r_\u0002=%}bgIP>#}bt@K6$}bvYV;/g6~OC'#f,\t\u0010}\u007f'p.\u0002\u0011dDa68}+qEA2>lbrTV6$m's\fI63)7dME6jm-r_\u0002=%}bgIP>#}bdIP%/{bvYV;/g6~OC'#f,\t\u0010}\u007f'p.\u0002\u0013d\t\u0010}\u007f'p.\u0002\u0013f\np\u0000\u000bV\u0007O|m\u0001\u001e\u0007R&8y-dI\u0005@29`!\t\u0010}\u007f'p.\u0002\u0011b\u0007f\u001b\u000fV\u0006D\u007f\u0007f\u001b\u000fV\u0010Dm\nq\u0003r9r:\u001d\u0011b\u000b8a68}+qEA2>lb|I[s?z#pI\u00027%l17BM'jy'eAK'jm+pEV2&)1~KL2>|0r_\u0005J'>y1Kq68\u007f'e\fA68}+qEA2>lbrTV6$m's\fI63)7dME6jm-r_\u0002=%}bgIP>#}bdIP%/{bvYV;/g6~OC'#f,";
		length = encoded.length();
		chunkLength = 11;
		pos = -1;
		while (true) {
			pos++;
			tmp[count++] = decode(encoded.substring(pos, pos + chunkLength), 104);
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}

		String[] v = tmp;

		stringA = v[47];
		stringB = v[22];
		stringC = v[11];
		stringD = v[28];
		stringE = v[8];

		stringF = v[26];
		stringG = v[17];
		stringH = v[14];
		stringI = v[29];
		stringJ = v[54];

		stringK = v[30];
		stringL = v[24];
		digitalSignatureBit = 0;
		keyEnciphermentBit = 2;
		keyAgreementBit = 4;
		digitalSignatureOids = Arrays.asList(new String[] { v[55],
				v[56], v[43], v[33], v[51], v[40] });

		keyEnciphermentOids = Arrays.asList(new String[] { v[41] });
		keyAgreementOids = Arrays.asList(new String[] { v[7], v[0],
				v[20], v[18] });

		strings = v;
	}
}
