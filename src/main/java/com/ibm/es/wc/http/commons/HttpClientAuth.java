/*
 * Turns a comma-separated credential line into a root URL, user name, decrypted password, optional
 * realm, domain, workstation and ACL string, and exposes them as an Apache Commons HttpClient
 * AuthScope and Credentials. The one-argument constructor chooses NTLM or BASIC parsing from an
 * "NTLM," prefix, while the two-argument one takes the type explicitly. Fields are filled once by
 * the constructor; the getters then derive fallbacks such as realm from domain or workstation from
 * host. toString writes the fields back into a line in the same field order, with the password
 * re-encrypted.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.wc.err.http.BadBasicAuthLineException;
import com.ibm.es.wc.err.http.BasicAuthLineDecryptionException;
import com.ibm.es.wc.util.Hash64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * Instances are filled only by the constructors; a two-argument construction with a null type runs
 * neither parser and leaves every field, including authType, null.
 */
public class HttpClientAuth {
	
	public enum AuthType {
		BASIC,
		NTLM;
	}

	protected AuthType	authType;

	protected URL		rootURL;
	protected String 	username;
	protected String	password;
	protected String	realm;
	protected String	domain;
	protected String	workstation;

	protected String	aclString;
	
	/**
	 * Not assigned anywhere in this class.
	 */
	protected Hash64	hostHash;


	public HttpClientAuth(String httpAuthLine) throws BadBasicAuthLineException, BasicAuthLineDecryptionException {
		parseHttpAuth(httpAuthLine);
	}

	public HttpClientAuth(String httpAuthLine, AuthType type) throws BadBasicAuthLineException, BasicAuthLineDecryptionException {
		if (type == AuthType.NTLM) {
			parseNTLMAuth(httpAuthLine);
		} else if (type == AuthType.BASIC) {
			parseHttpAuth(httpAuthLine);
		}
	}

	private void parseNTLMAuth(String httpAuthLine) throws BadBasicAuthLineException, BasicAuthLineDecryptionException {
		if (httpAuthLine.startsWith("NTLM,"))
			httpAuthLine = httpAuthLine.substring("NTLM,".length());

		try {
			authType = AuthType.NTLM;

			// A negative limit keeps trailing empty fields, so "url,user,pw,dom," counts as 5
			// fields with an empty ACL rather than 4.
			String[] split = httpAuthLine.split(",", -1);

			switch (split.length) {
				case 4:
					// rootURL,username,password,domain
					rootURL = getEncodedURL(split[0].trim());
					username = split[1].trim();
					// isEncryptionUsed always returns true, so the password field is always passed
					// through Cryption.decrypt.
					password = isEncryptionUsed() ? Cryption.decrypt(split[2].trim()) : split[2].trim();
					domain = split[3].trim();
					aclString = "";
					break;
	
				case 5:
					// rootURL,username,password,domain,ACL
					rootURL = getEncodedURL(split[0].trim());
					username = split[1].trim();
					password = isEncryptionUsed() ? Cryption.decrypt(split[2].trim()) : split[2].trim();
					domain = split[3].trim();
					aclString = split[4].trim();
					break;
	
				case 6:
					// rootURL,username,password,domain,workstation,ACL
					rootURL = getEncodedURL(split[0].trim());
					username = split[1].trim();
					password = isEncryptionUsed() ? Cryption.decrypt(split[2].trim()) : split[2].trim();
					domain = split[3].trim();
					workstation = split[4].trim();
					aclString = split[5].trim();
					break;

				default:
					throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
			}

			
			// Checked after the switch so that an empty user name or password is rejected whatever
			// the field count.
			if ((rootURL == null) || (username.length() == 0) || (password.length() == 0)) {
				throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
			}
		} catch (BaseException e) {
			throw new BasicAuthLineDecryptionException(1073742778,httpAuthLine, e);
		} catch (MalformedURLException e) {
			throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
		} catch (UnsupportedEncodingException e) {
			throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
		}
	}

	private void parseHttpAuth(String httpAuthLine) throws BadBasicAuthLineException, BasicAuthLineDecryptionException {
		// Delegating here lets the one-argument constructor handle NTLM lines without the caller
		// knowing the type.
		if (httpAuthLine.startsWith("NTLM,")) {
			parseNTLMAuth(httpAuthLine);
			return;
		}
		
		try {
			authType = AuthType.BASIC;

			String[] split = httpAuthLine.split(",", -1);

			switch (split.length) {
				case 3:
					// rootURL,username,password
					rootURL = getEncodedURL(split[0].trim());
					username = split[1].trim();
					password = isEncryptionUsed() ? Cryption.decrypt(split[2].trim()) : split[2].trim();
					aclString = "";
					break;
	
				case 4:
					// rootURL,username,password,ACLString
					rootURL = getEncodedURL(split[0].trim());
					username = split[1].trim();
					password = isEncryptionUsed() ? Cryption.decrypt(split[2].trim()) : split[2].trim();
					aclString = split[3].trim();
					break;
	
				case 5:
					// rootURL,realm,username,password,(ignored)
					rootURL = getEncodedURL(split[0].trim());
					realm = split[1].trim();
					username = split[2].trim();
					// In the 5- and 6-field layouts the fifth field (index 4) is never read.
					password = isEncryptionUsed() ? Cryption.decrypt(split[3].trim()) : split[3].trim();
					aclString = "";
					break;
	
				case 6:
					// rootURL,realm,username,password,(ignored),ACLString
					rootURL = getEncodedURL(split[0].trim());
					realm = split[1].trim();
					username = split[2].trim();
					password = isEncryptionUsed() ? Cryption.decrypt(split[3].trim()) : split[3].trim();
					aclString = split[5].trim();
					break;

				default:
					throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
			}

			
			if ((rootURL == null) || (username.length() == 0) || (password.length() == 0)) {
				throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
			}
		} catch (BaseException e) {
			throw new BasicAuthLineDecryptionException(1073742778,httpAuthLine, e);
		} catch (MalformedURLException e) {
			throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
		} catch (UnsupportedEncodingException e) {
			throw new BadBasicAuthLineException(1073742778,httpAuthLine);	
		}
	}
	

	public String getUserName() {
		return username; 
	}


	public String getPassword() {
		return password;
	}

	
	/**
	 * Prefers the realm, then the NTLM domain, then the AuthScope any-realm wildcard, so a BASIC
	 * line without a realm matches any realm.
	 */
	public String getRealm() {
		if (realm == null) {
			if (domain == null) {
				return AuthScope.ANY_REALM;
			} else {
				return domain;
			}
		} else {
			return realm;
		}
	}

	public String getHost() {
		return rootURL.getHost();
	}

	public int getPort() {
		int port = rootURL.getPort();
		return (port < 0) ? rootURL.getDefaultPort() : port;
	}
	

	public String getDomain() {
		if (domain == null) {
			return AuthScope.ANY_REALM;
		} else {
			return domain;
		}
	}

	/**
	 * Without a workstation field, the host of the root URL is used.
	 */
	public String getWorkstation() {
		if (workstation == null) {
			return getHost();
		} else {
			return workstation;
		}
	}


	/**
	 * @return Returns the rootURL.
	 */
	public URL getURL() {
		return rootURL;
	}


	/**
	 * @return Returns the aclString.
	 */
	public String getACLString() {
		return aclString;
	}

	public AuthType getAuthType() {
		return authType;
	}
	
	/**
	 * Host, port and realm all come from the getters, so the scope reflects the same fallbacks
	 * described there.
	 */
	public AuthScope getAuthScope() {
		return new AuthScope(getHost(), getPort(), getRealm());
	}

	/**
	 * BASIC gives user and password only; NTLM also passes workstation and domain with their
	 * fallbacks applied.
	 */
	public Credentials getCredentials() {
		Credentials cred = null;
		
		switch(authType) {
			case BASIC:
				String usernameStr = getUserName();
				String passwordStr = getPassword();
				cred = new UsernamePasswordCredentials(usernameStr, passwordStr);
				break;
			case NTLM:
				usernameStr = getUserName();
				passwordStr = getPassword();
				String workstationStr = getWorkstation();
				String domainStr = getDomain();
				cred = new NTCredentials(usernameStr, passwordStr, workstationStr, domainStr);
				break;
		}
		
		return cred;
	}
	
	private static URL getEncodedURL(String urlStr) throws MalformedURLException, UnsupportedEncodingException  {
		return HttpClientUtil.getEncodedURL(urlStr);
	}	


	public static boolean isEncryptionUsed() {
		return true;
	}        	


	/**
	 * Field order follows the parsers' layouts: BASIC writes the realm only when set, and NTLM
	 * always writes the domain and workstation slots, empty when null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String hashStr;
		
		switch(authType) {
			case BASIC:
				sb.append(rootURL).append(",");
				if (realm != null)
					sb.append(realm).append(",");
				sb.append(username).append(",");

				try {
					// If encryption throws, each character of the password is replaced by an
					// asterisk instead, so the output length still matches the password.
					hashStr = Cryption.encrypt(password);
				} catch (BaseException e) {
					hashStr = password.replaceAll(".", "*");
				}
				
				sb.append(hashStr).append(",");
				if (aclString != null)
					sb.append(aclString);
				
				break;
				
			case NTLM:
				sb.append(rootURL).append(",");
				sb.append(username).append(",");

				try {
					hashStr = Cryption.encrypt(password);
				} catch (BaseException e) {
					hashStr = password.replaceAll(".", "*");
				}
				
				sb.append(hashStr).append(",");
				if (domain != null)
					sb.append(domain);
				
				sb.append(",");
				if (workstation != null)
					sb.append(workstation);

				sb.append(",");
				if (aclString != null)
					sb.append(aclString);
				
			break;
		};


		return sb.toString();
	}
	
	
	
	/**
	 * Prints the parts of a sample NTCredentials and of a URL carrying user info, port, query and
	 * fragment; it does not use this class.
	 */
	public static void main(String[] args) throws Exception {
		NTCredentials ntcred = new NTCredentials("user", "password", "host", "domain");
		System.out.println("user: " + ntcred.getUserName());
		System.out.println("password: " + ntcred.getPassword());
		System.out.println("host: " + ntcred.getHost());
		System.out.println("domain: " + ntcred.getDomain());
		
		URL url = new URL("http://user@hostname.com:8080/someuser/config/dir/text.html?q=list#ref");
		
		System.out.println("authority: " + url.getAuthority());
		System.out.println("user: " + url.getUserInfo());
		System.out.println("file: " + url.getFile());
		System.out.println("path: " + url.getPath());
		System.out.println("port: " + url.getPort());
		System.out.println("protocol: " + url.getProtocol());
		System.out.println("query: " + url.getQuery());
		System.out.println("ref: " + url.getRef());
	}
}
