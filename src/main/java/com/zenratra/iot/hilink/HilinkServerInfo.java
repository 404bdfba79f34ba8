/*
 * Plain holder for appUrl and ddxml strings, both initially null.
 */
package com.zenratra.iot.hilink;

public  class HilinkServerInfo {
  
      public String appUrl = null;
      public String ddxml = null;
  
      HilinkServerInfo()
      {
  
      }
 
}
