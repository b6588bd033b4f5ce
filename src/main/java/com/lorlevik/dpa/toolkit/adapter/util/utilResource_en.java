package com.lorlevik.dpa.toolkit.adapter.util;

import java.util.ListResourceBundle;

public class utilResource_en extends ListResourceBundle
{
   public Object[][] getContents()
   {
      return contents;
   }
 
   /**
    * Left empty, so every key falls through to the parent bundle's English text.
    */
   static private final Object[][] contents =
   { 
      // LOCALIZE THIS

      // END OF MATERIAL TO LOCALIZE
   };
 
}
