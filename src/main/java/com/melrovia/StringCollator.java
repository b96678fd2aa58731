package com.melrovia;

import com.torlaria.util.ByteCodec;

/**
 * A simple collator that orders strings by a fixed per-character weight table.
 * Upper and lower case letters share the same weight.
 */
public class StringCollator
{
	// Character Weighting Table
	/**
	 * The weighting table, indexed by character code (0x00 - 0xFF).
	 */
	private static final int[] weights =
	{
	/*
	 * * *  Control Characters  * *
	 */
	/*00*/	0,
	/*01*/	1,
	/*02*/	2,
	/*03*/	3,
	/*04*/	4,
	/*05*/	5,
	/*06*/	6,
	/*07*/	7,
	/*08*/	8,  // Backspace
	/*09*/	9,  // Horizontal Tab
	/*0A*/	10, // Line Feed
	/*0B*/	11, // Vertical Tab
	/*0C*/	12, // Form Feed
	/*0D*/	13, // Carriage Return
	/*0E*/	14,
	/*0F*/	15,
	/*10*/	16,
	/*11*/	17,
	/*12*/	18,
	/*13*/	19,
	/*14*/	20,
	/*15*/	21,
	/*16*/	22,
	/*17*/	23,
	/*18*/	24,
	/*19*/	25,
	/*1A*/	26,
	/*1B*/	27,
	/*1C*/	28,
	/*1D*/	29,
	/*1E*/	30,
	/*1F*/	31, // Unit Separator
	
	/*
	 * * ! " # $ % & ' ( ) * + , - . / * * * 
	 */
	/* */	32,// Space
	/*!*/	34,
	/*"*/	35,
	/*#*/	40,
	/*$*/	41,
	/*%*/	42,
	/*&*/	43,
	/*'*/	44,
	/*(*/	47,
	/*)*/	48,
	/***/	49,
	/*+*/	50,
	/*,*/	51,
	/*-*/	52,
	/*.*/	53,
	/*/*/	54,
	
	/*
	 * * 0 1 2 3 4 5 6 7 8 9 : ; < = > ? *
	 */
	/*0*/	55,
	/*1*/	56,
	/*2*/	57,
	/*3*/	58,
	/*4*/	59,
	/*5*/	60,
	/*6*/	61,
	/*7*/	62,
	/*8*/	63,
	/*9*/	64,
	/*:*/	65,
	/*;*/	66,
	/*<*/	67,
	/*=*/	68,
	/*>*/	69,
	/*?*/	70,
	
	/*
	 * * @ A B C D E F G H I J K L M N O *
	 */
	/*@*/	71,
	/*A*/	72,
	/*B*/	87,
	/*C*/	89,
	/*D*/	93,
	/*E*/	95,
	/*F*/	102,
	/*G*/	104,
	/*H*/	106,
	/*I*/	108,
	/*J*/	114,
	/*K*/	116,
	/*L*/	118,
	/*M*/	120,
	/*N*/	122,
	/*O*/	126,
	
	/*
	 * * P Q R S T U V W X Y Z [ \ ] ^ _ *
	 */
	/*P*/	140,
	/*Q*/	142,
	/*R*/	144,
	/*S*/	146,
	/*T*/	149,
	/*U*/	151,
	/*V*/	158,
	/*W*/	160,
	/*X*/	162,
	/*Y*/	164,
	/*Z*/	167,
	/*[*/	169,
	/*\*/	170,
	/*]*/	171,
	/*^*/	172,
	/*_*/	173,

	/*
	 * * ` a b c d e f g h i j k l m n o *
	 */
	/*`*/	78,
	/*a*/	72,
	/*b*/	87,
	/*c*/	89,
	/*d*/	93,
	/*e*/	95,
	/*f*/	102,
	/*g*/	104,
	/*h*/	106,
	/*i*/	108,
	/*j*/	114,
	/*k*/	116,
	/*l*/	118,
	/*m*/	120,
	/*n*/	122,
	/*o*/	126,

	/*
	 * * p q r s t u v w x y z { | } ~ Del *
	 */
	/*p*/	140,
	/*q*/	142,
	/*r*/	144,
	/*s*/	146,
	/*t*/	149,
	/*u*/	151,
	/*v*/	158,
	/*w*/	160,
	/*x*/	162,
	/*y*/	164,
	/*z*/	167,
	/*{*/	175,
	/*|*/	176,
	/*}*/	177,
	/*~*/	178,
	/*DEL*/	179,// Delete
	
	/*
	 * * *  Upper Half (0x80 - 0xFF)  * *
	 */
	/*80*/	74,
	/*81*/	76,
	/*82*/	90,
	/*83*/	96,
	/*84*/	123,
	/*85*/	127,
	/*86*/	152,
	/*87*/	79,
	/*88*/	73,
	/*89*/	81,
	/*8A*/	74,
	/*8B*/	75,
	/*8C*/	76,
	/*8D*/	90,
	/*8E*/	96,
	/*8F*/	99,
	/*90*/	100,
	/*91*/	101,
	/*92*/	110,
	/*93*/	111,
	/*94*/	112,
	/*95*/	113,
	/*96*/	123,
	/*97*/	132,
	/*98*/	133,
	/*99*/	134,
	/*9A*/	127,
	/*9B*/	128,
	/*9C*/	154,
	/*9D*/	155,
	/*9E*/	156,
	/*9F*/	152,
	
	/*A0*/	180,
	/*A1*/	181,
	/*A2*/	182,
	/*A3*/	183,
	/*A4*/	184,
	/*A5*/	185,
	/*A6*/	186,
	/*A7*/	148,
	/*A8*/	187,
	/*A9*/	188,
	/*AA*/	189,
	/*AB*/	190,
	/*AC*/	191,
	/*AD*/	192,
	/*AE*/	77,
	/*AF*/	129,
	
	/*B0*/	193,
	/*B1*/	194,
	/*B2*/	195,
	/*B3*/	196,
	/*B4*/	197,
	/*B5*/	198,
	/*B6*/	199,
	/*B7*/	200,
	/*B8*/	201,
	/*B9*/	202,
	/*BA*/	203,
	/*BB*/	85,
	/*BC*/	138,
	/*BD*/	204,
	/*BE*/	77,
	/*BF*/	129,
	
	/*C0*/	205,
	/*C1*/	206,
	/*C2*/	207,
	/*C3*/	208,
	/*C4*/	209,
	/*C5*/	210,
	/*C6*/	211,
	/*C7*/	38,
	/*C8*/	39,
	/*C9*/	212,
	/*CA*/	32,
	/*CB*/	73,
	/*CC*/	75,
	/*CD*/	128,
	/*CE*/	130,
	/*CF*/	130,
	
	/*D0*/	213,
	/*D1*/	214,
	/*D2*/	36,
	/*D3*/	37,
	/*D4*/	45,
	/*D5*/	46,
	/*D6*/	215,
	/*D7*/	216,
	/*D8*/	166,
	/*D9*/	217,
	/*DA*/	218,
	/*DB*/	219,
	/*DC*/	220,
	/*DD*/	221,
	/*DE*/	222,
	/*DF*/	223,
	
	/*E0*/	224,
	/*E1*/	225,
	/*E2*/	226,
	/*E3*/	227,
	/*E4*/	228,
	/*E5*/	229,
	/*E6*/	230,
	/*E7*/	231,
	/*E8*/	232,
	/*E9*/	233,
	/*EA*/	234,
	/*EB*/	235,
	/*EC*/	236,
	/*ED*/	237,
	/*EE*/	238,
	/*EF*/	239,
	/*F0*/	240,
	/*F1*/	241,
	/*F2*/	242,
	/*F3*/	243,
	/*F4*/	244,
	/*F5*/	245,
	/*F6*/	246,
	/*F7*/	247,
	/*F8*/	248,
	/*F9*/	249,
	/*FA*/	250,
	/*FB*/	251,
	/*FC*/	252,
	/*FD*/	253,
	/*FE*/	254,
	/*FF*/	255
	};

	/**
	 * Returns the table weight of a character, or its own code if it lies beyond the table.
	 */
	private static int weightOf( char c )
	{
		return c < weights.length ? weights[ c ] : c;
	}

	// Operations
	/**
	 * Compares two strings by table weight. Note that the ordering used is NOT
	 * alphabetical, as this method performs only a collation of the two strings 
	 * based on the character weightings.
	 *
	 * @param s0 The first string to compare
	 * @param s1 The second string to compare
	 * @return &#60;0 if s0 collates before s1.
	 *	=0 if s0 and s1 are collation equivalent, or either is null.
	 *	&#62;0 if s0 collates after s1. 
	 */
	public static int compare( String s0, String s1 )
	{
		// Verify non-null strings
		if( s0 == null ) return 0;
		// A null on either side yields 0, the same as equal strings, so a list holding nulls does
		// not get a consistent sort order.
		if( s1 == null ) return 0;
		
		// Iterate over characters
		int nMinLength = Math.min( s0.length(), s1.length() );
		// Each char up to 0xFF indexes the 256-entry table; a character above 0xFF weighs its own
		// code, so it collates after every table entry.
		int nHold;
		// Upper and lower case letters share a weight, so "ABC" and "abc" compare as 0.
		for( int i = 0; i < nMinLength; i++ )
		{
			// Compare against weight table.
			nHold = weightOf( s0.charAt( i ) ) - weightOf( s1.charAt( i ) );
			// The raw weight difference is returned, not -1 or 1. For example 'B' (87) against 'A'
			// (72) gives 15.
			if( nHold != 0 ) return nHold;
		}
		
		// Symbols equal so far, check length
		return s0.length() - s1.length();
	}

	/**
	 * Compares two single-byte strings by table weight. Note that the ordering used is NOT
	 * alphabetical, as this method performs only a collation of the two strings 
	 * based on the character weightings.
	 *
	 * @param b0 The first string to compare
	 * @param b1 The second string to compare
	 * @return &#60;0 if b0 collates before b1.
	 *	=0 if b0 and b1 are collation equivalent, or either is null.
	 *	&#62;0 if b0 collates after b1. 
	 */
	public static int compare( byte[] b0, byte[] b1 )
	{
		// Verify non-null strings
		if( b0 == null ) return 0;
		// As with strings, a null array compares as equal to anything.
		if( b1 == null ) return 0;
		
		// Iterate over characters
		int nMinLength = Math.min( b0.length, b1.length );
		int nHold;
		// Each byte is mapped to its unsigned value first, so bytes 0x80-0xFF use the upper half
		// of the table instead of a negative index.
		for( int i = 0; i < nMinLength; i++ )
		{
			// Compare against weight table.
			nHold =
				weights[ ByteCodec.toUnsigned( b0[i] ) ] -
				weights[ ByteCodec.toUnsigned( b1[i] ) ];
			// The result is the weight difference, so callers should test only its sign.
			if( nHold != 0 ) return nHold;
		}
		
		// Symbols equal so far, check length
		return b0.length - b1.length;
	}

	/**
	 * Returns true if two strings are collation-equivalent. Note that the ordering used is NOT
	 * alphabetical, as this method performs only a collation of the two strings 
	 * based on the character weightings.
	 * Two strings are considered equivalent if they have equal length and equal
	 * character weightings.
	 *
	 * @param s0 The first string to compare
	 * @param s1 The second string to compare
	 * @return true if s0 and s1 are collation equivalent; false otherwise or if either is null.
	 */
	public static boolean weightsEqual( String s0, String s1 )
	{
	// Verify non-null strings
	if( s0 == null ) return false;
	// Null is never equivalent, not even to another null, unlike compare() which returns 0.
	if( s1 == null ) return false;
	// Equal length is required up front. Without it a prefix such as "ab" against "abc" would pass
	// the loop.
	if( s0.length() != s1.length() ) return false;
	
	// Iterate over characters
	int nMinLength = s0.length();
	int nHold;
	for( int i = 0; i < nMinLength; i++ )
	{
	// Compare against weight table.
	nHold =
	weightOf( s0.charAt( i ) );
	// Only weights are compared, so 'a' and 'A', or any two bytes sharing a weight, count as
	// equal.
	if( nHold != weightOf( s1.charAt( i ) ) )
		return false;
	}
	
	return true;
	}

	/**
	 * Returns true if two single-byte strings are collation-equivalent. Note that the ordering used is NOT
	 * alphabetical, as this method performs only a collation of the two strings 
	 * based on the character weightings.
	 * Two strings are considered equivalent if they have equal length and equal
	 * character weightings.
	 *
	 * @param b0 The first string to compare
	 * @param b1 The second string to compare
	 * @return true if b0 and b1 are collation equivalent; false otherwise or if either is null.
	 */
	public static boolean weightsEqual( byte[] b0, byte[] b1 )
	{
	// Verify non-null strings
	if( b0 == null ) return false;
	// Null is never equivalent, not even to another null.
	if( b1 == null ) return false;
	// Length is checked first because the loop walks only b0's length.
	if( b0.length != b1.length ) return false;
	
	// Iterate over characters
	int nMinLength = b0.length;
	int nHold;
	for( int i = 0; i < nMinLength; i++ )
	{
	// Compare against weight table.
	nHold =
	weights[ ByteCodec.toUnsigned( b0[i] ) ];
	// Both bytes go through the unsigned mapping so that high bytes index 0x80-0xFF.
	if( nHold != weights[ ByteCodec.toUnsigned( b1[i] ) ] )
		return false;
	}
	
	return true;
	}

	/**
	 * Returns the sum of the character weightings for the first and last characters 
	 * in the argument string.
	 *
	 * @param s The string to character weight
	 * @return The total character weight of first and last characters.
	 *	0 if zero-length. 
	 */
	public static int edgeWeight( String s )
	{
		// Return 0 on zero length
		if( s.length() == 0 )
			return 0;
		
		// Add outer character weights for basis
		return
			// Leading character
			weightOf( s.charAt( 0 ) )
			+ // Trailing character
			weightOf( s.charAt( s.length() - 1 ) );
	}
}
// StringCollator
