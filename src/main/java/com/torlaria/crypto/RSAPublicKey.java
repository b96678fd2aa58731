/*
 * Holds an RSA modulus and public exponent, and encrypts a number as message^exponent mod modulus.
 */
package com.torlaria.crypto;

import java.io.Serializable;
import java.math.BigInteger;

public class RSAPublicKey implements Serializable
{
  private BigInteger n, b;
    
  public RSAPublicKey(BigInteger modulus, BigInteger exponent)
  {
    this.n = modulus;
    this.b = exponent;
  }

  public BigInteger getModulus()
  {
    return n;
  }

  public BigInteger getExponent()
  {
    return b;
  }
    
  
  public BigInteger encrypt(BigInteger message)
  {
    return message.modPow(b, n);
  }
  
}
