/*
 * Holds the public half of an ElGamal key (modulus prime, base alpha and beta). It encrypts with a
 * fresh random ephemeral exponent on each call, so encrypting the same value twice gives different
 * ciphertexts.
 */
package com.torlaria.crypto;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;

public class ElGamalPublicKey implements Serializable
{
  static final long serialVersionUID = 1762274331058422567L;
  protected BigInteger prime;
  protected BigInteger alpha;
  protected BigInteger beta;
    
  static int initState = 0;

  public ElGamalPublicKey(BigInteger prime, BigInteger alpha, BigInteger beta)
  {
    this.prime = prime;
    this.alpha = alpha;
    this.beta = beta;
  }

  public BigInteger getPrime()
  {
    return prime;
  }

  public BigInteger getAlpha()
  {
    return alpha;
  }

  public BigInteger getBeta()
  {
    return beta;
  }

  public ElGamalCiphertext encrypt(ElGamalPlaintext plaintext)
  {
  
    BigInteger prime = getPrime();
    // A random value of bitLength-1 bits is always below prime.
    BigInteger xb = new BigInteger(prime.bitLength()-1, new SecureRandom());
    BigInteger gamma = getAlpha().modPow(xb, prime);
    // delta = m * beta^xb mod p. A message at or above prime is reduced here, so it decrypts to m
    // mod prime.
    BigInteger delta = plaintext.getValue().multiply(getBeta().modPow(xb, prime)).mod(prime);
    
    return new ElGamalCiphertext(gamma, delta);
  }	// END encrypt(ElGamalPlaintext)
  

  public String toString()
  {
    StringBuffer c = new StringBuffer();

    c.append("Prime     : "); c.append(prime.toString(16)); c.append('\n');
    c.append("Alpha     : "); c.append(alpha.toString(16)); c.append('\n');
    c.append("Beta      : "); c.append(beta.toString(16)); c.append('\n');
    return (c.toString());
  }

}
