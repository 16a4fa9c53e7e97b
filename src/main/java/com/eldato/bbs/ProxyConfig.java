package com.eldato.bbs;

/**
 * Proxy for the forum's HTTP requests. PostRequestTask goes through it only while host is set and
 * port is positive; otherwise it connects directly.
 */
public class ProxyConfig
{
  public static String host;
  public static int port;
}
