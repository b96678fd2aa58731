/*
 * Command-line entry point that builds an ElGamal private key of the requested bit size and prints
 * it. It then writes the public key to prefix_public.ser and the private key to prefix_private.ser
 * with Java object serialization. Exit status is 1 for missing arguments, 2 for an unparsable size
 * and 3 for an I/O failure.
 */
package com.torlaria.crypto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;

public class KeyGenerator
{
  public static void main(String args[])
  {
    if (args.length < 2)
    {
      System.out.println("Format: ElGamalKey [bits] [file_prefix]");
      System.exit(1);
    }

    int size = 512;
    // NumberFormat follows the default locale and parses the leading number, so "1,024" gives 1024
    // in an English locale.
    try { size = NumberFormat.getInstance().parse(args[0]).intValue(); }
    catch (ParseException x)
    {
      System.out.println(x.toString());
      System.exit(2);
    }

    String prefix = args[1];

    ElGamalPrivateKey privKey = new ElGamalPrivateKey(size);
    ElGamalPublicKey pubKey = privKey.getPublicKey();
    // The secret exponent goes to standard output along with the public values.
    System.out.println(privKey.toString());
    try
    {
      ObjectOutputStream pubFile = new ObjectOutputStream(new FileOutputStream(prefix + "_public.ser"));
      ObjectOutputStream privFile = new ObjectOutputStream(new FileOutputStream(prefix + "_private.ser"));

      pubFile.writeObject(pubKey);
      privFile.writeObject(privKey);
      pubFile.close();
      privFile.close();
    }
    catch (IOException x)
    {
      System.out.println(x.toString());
      System.exit(3);
    }
  }
}
