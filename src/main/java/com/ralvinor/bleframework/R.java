package com.ralvinor.bleframework;

public final class R {

  public static final class drawable {
        public static final int ic_launcher = 0x7f070079;

    }

  public static final class string {
    public static final int app_name = 0x7f0c001f;
  }
  
  public static final class style {
    public static final int AppBaseTheme = 0x7f0d0005;

        /** Application theme.
            All customized components in the application (TextView, EditText, RadioButton, etc..) should extend only this theme.
                Use "parent=AppBaseTheme" element to derive from this style.
        */
        public static final int AppTheme = 0x7f0d0006;
  }

}
