package com.google.a.a.a;

/** Stand-in for a class of the analytics library that p extends; p holds all it uses. */
abstract class bm
{
}
