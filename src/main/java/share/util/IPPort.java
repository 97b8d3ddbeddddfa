/*
 * Holds a host string and port as a value with equals, hashCode and "ip:port" text. Instances come
 * from a URI, "host:port" text, explicit values or a socket's remote end; Local is one shared
 * marker with a null IP and port 0.
 */
package share.util;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import share.log.FLog;

/**
 * IP address with port
 */
public class IPPort {	
	static IPPort Local = new IPPort(null,0);
	public static IPPort fromURI(String sURI){
		IPPort ipport = null;
		try {
			URI uri = new URI(sURI);
			// getPort gives -1 and getHost null when the URI lacks them; after a syntax error the
			// result stays null.
			ipport = new IPPort(uri.getHost(), uri.getPort());
		} catch (URISyntaxException e) {
			FLog.assertException(e);
		} 
		return ipport;
	}
	public static IPPort getLocal() {
		return Local;
	}	
	
	String m_sIP;
	int m_nPort;
	
	public IPPort(String sAddr){
		// Expects "host:port": " host : 80 " gives "host" and 80, while a missing port throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = sAddr.split(":");
		m_sIP = parts[0].trim();
		m_nPort = Integer.parseInt(parts[1].trim()); 
	}
	
	public IPPort(String sIP, int nPort){
		m_sIP = sIP;
		m_nPort = nPort;
	}
	
	public IPPort(Socket pSocket) {
		// Records the peer's end of the connection, not the local one.
		InetSocketAddress addr = ((InetSocketAddress)pSocket.getRemoteSocketAddress());
		m_sIP = addr.getAddress().getHostAddress();
		m_nPort = addr.getPort();		
	}
	
	public boolean equals(Object object){
		if(object instanceof IPPort){
			IPPort target = (IPPort)object;
			// Objects.equals tolerates a null IP, as in Local.
			return Objects.equals(m_sIP, target.m_sIP) && m_nPort == target.m_nPort; 
		}
		else {
			return false;
		}
	}
	
	public String getIP(){
		return m_sIP;
	}
	
	public int getPort(){
		return m_nPort;
	}
	public int hashCode(){
		return Objects.hash(m_sIP, m_nPort);
	}
	
	public boolean isLocal(){
		// Identity test: a separate IPPort(null, 0) equals Local but is not local.
		return this == Local;
	}
	
	public String toString(){
		return m_sIP + ":" + m_nPort;
	}
}
