package com.torlaria.util;

import java.util.Random;

/** A random number recalculated every time the Method getValue
  * is called */
class RandomValue extends NamedValue {
    Random random = new Random();

    public RandomValue(String name) {
        super(name, "Random number: 31-bit >= 0");
    }

   // Override
    public String getValue() { return String.valueOf(Math.abs(random.nextInt())); }
}
