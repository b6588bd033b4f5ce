package com.lorlevik.dpa.toolkit.adapter.util;

import java.util.ListResourceBundle;

public class utilResource_en_US extends ListResourceBundle
{
   public Object[][] getContents()
   {
      return contents;
   }
 
   static private final Object[][] contents =
   { 
      // LOCALIZE THIS

      // END OF MATERIAL TO LOCALIZE
   };
 
}
