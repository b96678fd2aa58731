/*
 * Generates and holds an ElGamal key: a safe-prime modulus, a base alpha, a secret exponent, and
 * the public value beta = alpha^exponent mod prime. The constructor builds all of them at once and
 * wraps the public part in an ElGamalPublicKey. Encryption is delegated to that key, while
 * decryption uses the secret exponent directly.
 */
package com.torlaria.crypto;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamalPrivateKey implements Serializable
{
  static final long serialVersionUID = -8036567495946584650L;

  protected ElGamalPublicKey pub;
  protected BigInteger exponent;

  protected Random rnd;

  /**
   * Passed to both primality tests; a passing test leaves at most a 1/4 chance that the value is
   * composite.
   */
  protected static final int certainty = 2;
  protected static BigInteger bg_zero = BigInteger.valueOf(0L);
  protected static BigInteger bg_one = BigInteger.valueOf(1L);
  protected static BigInteger bg_two = BigInteger.valueOf(2L);
  protected static BigInteger bg_negone = BigInteger.valueOf(-1L);
  
  public ElGamalPrivateKey(int size)
    {
    this(size,new SecureRandom());
    }	// END ElGamalPrivateKey(int)

  
  public ElGamalPrivateKey(int size, Random r)
  {
    BigInteger prime;

    rnd = r;
    // Retries until 2q+1 is also probably prime, where q is a fresh (size-1)-bit probable prime.
    // For size 8, q = 83 (bit 6 set) gives prime = 167, an 8-bit prime.
    while (true)
    {
      prime = new BigInteger(size-1, certainty, rnd);
      //prime := 2 * prime + 1
      prime = prime.setBit(size-2);
      prime = prime.shiftLeft(1);
      prime = prime.add(bg_one);

      if (!prime.isProbablePrime(certainty)) continue;

      //alpha := RandomElementOf(prime)
      BigInteger alpha = pickRandomElement(prime);
    
      // Uses its own SecureRandom rather than rnd, and is uniform over 0 to 2^size-1, so it can
      // reach or exceed prime.
      exponent = new BigInteger(size, new SecureRandom());
      
      BigInteger beta = alpha.modPow(exponent, prime);

      pub = new ElGamalPublicKey(prime, alpha, beta);
      
      break;
    }
  }

  
  public ElGamalPublicKey getPublicKey()
  {
    return pub;
  }

  public BigInteger getExponent()
  {
    return exponent;
  }
    
    
  /**
   * Returns a random element in 2..prime-2 if it passes Euler's criterion, and its negation mod
   * prime otherwise.
   */
  protected BigInteger pickRandomElement(BigInteger prime)
  {
    BigInteger element;
    BigInteger max_elem = prime.subtract(bg_one);
    BigInteger test;

    // Draw random values until one lies strictly between 1 and prime-1.
    while (true)
    {
      // Draws bitLength random bits, so up to about half of the draws land at or above prime-1 and
      // are retried.
      element = new BigInteger(prime.bitLength(), rnd);

      if (element.equals(bg_zero) || element.equals(bg_one)
      || element.compareTo(max_elem) >= 0)
        continue;

      // element^((prime-1)/2) mod prime is 1 exactly when element is a quadratic residue.
      test = element.modPow(prime.subtract(bg_one).divide(bg_two), prime);
      break;
    }

    if (test.equals(bg_one))
      return (element);
    return (prime.subtract(element));
  }	// END pickRandomElement(BigInteger)
	    

  public ElGamalCiphertext encrypt(ElGamalPlaintext plaintext)
  {
    return (pub.encrypt(plaintext));
  }


  public ElGamalPlaintext decrypt(ElGamalCiphertext ciphertext)
  {
    BigInteger p = pub.getPrime();
    // Computes the inverse of gamma^exponent mod p. modInverse throws ArithmeticException when
    // that power is 0 mod p.
    BigInteger xa = ciphertext.getGamma().modPow(getExponent(), p).modInverse(p);
    // For example, with p = 23, gamma = 3 and exponent = 2: 3^2 = 9, its inverse is 18, and delta
    // 5 gives 5*18 mod 23 = 21.
    BigInteger m = ciphertext.getDelta().multiply(xa).mod(p);
    
    return (new ElGamalPlaintext(m));
  }	// END decrypt(ElGamalCiphertext)


  public String toString()
  {
    StringBuffer c = new StringBuffer();

    c.append(pub.toString());
    // The secret exponent is printed in hexadecimal after the public values.
    c.append("Exponent  : "); c.append(exponent.toString(16)); c.append('\n');
    return (c.toString());
  }	// END toString()


}
