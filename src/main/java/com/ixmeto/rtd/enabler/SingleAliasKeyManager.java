/*
 * Presents one fixed alias, certificate chain and private key to the TLS layer as an
 * X509KeyManager for the client side of a handshake. chooseClientAlias hands back the stored alias
 * whatever key types, issuers or socket are passed, without checking that the key fits the
 * requested key types. The TLS layer then asks getCertificateChain and getPrivateKey for that
 * alias, and they give the stored values only for an exactly equal name. The server-side and
 * alias-listing methods throw UnsupportedOperationException, so the manager serves client
 * authentication only.
 */
package com.ixmeto.rtd.enabler;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

final class SingleAliasKeyManager implements X509KeyManager
{	
	/*
	 * Section: Fields
	 */
	
	// Control-flow counters; their parity selects the paths taken below.
	private static int counterA = 0;
	
	private static int counterB = 1;
	
	private final X509Certificate[] certificateChain;

	private final PrivateKey privateKey;

	private final String aliasName;

	/*
	 * Section: Constructors
	 */

	/**
	 * @param aliasNameIn the only alias this key manager serves
	 * @param certificateChainIn the certificate chain for the alias
	 * @param privateKeyIn the private key for the alias
	 * @throws CertificateException 
	 */
	SingleAliasKeyManager(String aliasNameIn, X509Certificate[] certificateChainIn, 
			PrivateKey privateKeyIn) throws CertificateException
	{
		// The chain array and key are kept as passed, not copied, and no argument is checked for
		// null, so the caller must supply a complete identity.
		this.aliasName = aliasNameIn;
		this.certificateChain = certificateChainIn;
		this.privateKey = privateKeyIn;
	}

	/*
	 * Section: X509KeyManager
	 */

	/**
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias
	 */
	@Override
	public final String chooseClientAlias(String[] keyTypeIn, Principal[] issuersIn, Socket socketIn)
	{
		counterB = (counterA + 101) % 128;
		String name = this.aliasName;
		counterA = (counterB + 63) % 128;
		return name;
	}

	/**
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain
	 */
	@Override
	public final X509Certificate[] getCertificateChain(String aliasIn)
	{
		// Matching is case-sensitive via String.equals. A null or different alias yields null,
		// which tells the TLS layer that this manager has no chain for that name.
		if (this.aliasName.equals(aliasIn) == false)
		{
			return null;
		}
		int n = counterA + 25;
		counterB = n % 128;
		if (n % 2 == 0)
		{
			throw null;
		}
		else
		{
			X509Certificate[] chain = this.certificateChain;
			counterB = (counterA + 41) % 128;
			return chain;
		}
	}

	/**
	 * @see javax.net.ssl.X509KeyManager#getPrivateKey
	 */
	@Override
	public final PrivateKey getPrivateKey(String aliasIn)
	{
		// This is the same exact-name test as getCertificateChain, so the chain and key are only
		// handed out together, under the one stored alias.
		if (this.aliasName.equals(aliasIn) == false)
		{
			int n = counterA + 37;
			counterB = n % 128;
			if (n % 2 == 0)
			{
				throw null;
			}
			else
			{
				return null;
			}
		}
		else
		{
			PrivateKey r = this.privateKey;
			int n = counterB + 65;
			counterA = n % 128;
			if (n % 2 != 0)
			{
				int f = 3 / 0;
			}
			return r;
		}
	}

	/**
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias
	 */
	@Override
	public final String chooseServerAlias(String keyTypeIn, Principal[] issuersIn, Socket socketIn)
	{
		// Throwing instead of returning null makes any use of this manager on a server socket fail
		// at once, rather than carrying on without a key.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see javax.net.ssl.X509KeyManager#getClientAliases
	 */
	@Override
	public final String[] getClientAliases(String keyTypeIn, Principal[] issuersIn)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * @see javax.net.ssl.X509KeyManager#getServerAliases
	 */
	@Override
	public final String[] getServerAliases(String keyTypeIn, Principal[] issuersIn)
	{
		throw new UnsupportedOperationException();
	}
}
