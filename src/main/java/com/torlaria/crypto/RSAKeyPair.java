/*
 * Builds an RSA key pair from two random probable primes, each half the requested bit length. The
 * private exponent is drawn at random until it is coprime to (p-1)(q-1), and the public exponent
 * is its inverse modulo that product. Decryption raises a ciphertext to the private exponent mod
 * n.
 */
package com.torlaria.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RSAKeyPair
{
  private RSAPublicKey publicKey;
  private BigInteger privateExponent;

  private static final BigInteger ONE = BigInteger.valueOf(1L);

  /**
   * Constructs a new RSA public / private key pair.
   * @param nbits  the desired bitlength of the final modulus key.
   */
  public RSAKeyPair(int nbits)
  {
    Random random = new SecureRandom();
    BigInteger p, q, phi;

    // With odd nbits the halves drop a bit, so the modulus can be shorter than nbits.
    int plen = nbits/2;
    p = BigInteger.probablePrime(plen, random);
    q = BigInteger.probablePrime(plen, random);
    BigInteger t = p.subtract(ONE).multiply(q.subtract(ONE));
    BigInteger modulus = p.multiply(q); // n = pq
    BigInteger priv;
    
    while (true)
    {
      // Retried until coprime to t, because only then does modInverse succeed. For example, p = 5
      // and q = 11 give t = 40 and modulus 55; priv = 3 yields publ = 27, since 3*27 = 81 ≡ 1 mod
      // 40.
      priv = new BigInteger(plen, random);
      
      if (priv.gcd(t).equals(ONE)) break;
    }

    BigInteger publ = priv.modInverse(t);

    publicKey = new RSAPublicKey(modulus, publ);
    privateExponent = priv;
  }	// END RSAKeyPair(int)


  public RSAPublicKey getPublicKey()
  {
    return publicKey;
  }

  public BigInteger getPrivateExponent()
  {
    return privateExponent;
  }

  public BigInteger decrypt(BigInteger ciphertext)
  {
    return ciphertext.modPow(privateExponent, publicKey.getModulus());
  }
}
