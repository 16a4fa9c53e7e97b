package com.google.a.a.a;

/** Stand-in for the analytics library's class that p holds as its owner. */
class n
{
}
