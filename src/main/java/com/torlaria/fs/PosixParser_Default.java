package com.torlaria.fs;

/**
 * Class PosixParser_Default, the parser used when no platform specific one is found.
 * It behaves like {@link PosixParser_UNIX}.
 */

public class PosixParser_Default extends PosixParser_UNIX { }
