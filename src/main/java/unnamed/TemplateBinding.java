/*
 * Pairs a GenericScaleTemplate with an int index; only the template is publicly reachable.
 * printFormatExamples prints sample values through format patterns: zero padding, signs, digit
 * grouping, precision, width and alignment, a French-locale number, calendar fields of the current
 * time, and a fixed-width record line.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;

public class TemplateBinding
{
  private int index;
  public GenericScaleTemplate template;

  public TemplateBinding(GenericScaleTemplate tmpl, int index)
  {
    template = tmpl;
    this.index = index;
  }

  public final GenericScaleTemplate
  getTemplate()
  {
    return template;
  }

  private int
  getIndex()
  {
    return index;
  }

  public
  TemplateBinding()
  {}

  private static void printFormatExamples()
  {
    // For 461012, "%08d" gives 00461012, "%+6d" gives +461012, and "%,8d" gives " 461,012".
    System.out.format("%d%n", 461012L); 
    System.out.format("%08d%n", 461012L); 
    System.out.format("%+6d%n", 461012L);  
    System.out.format("%,8d%n", 461012L);  
    System.out.format("%+,8d%n%n", 461012L); 
    System.out.format("%f%n", Math.PI);
    System.out.format("%.3f%n", Math.PI);
    System.out.format("%10.3f%n", Math.PI);
    System.out.format("%-10.3f%n", Math.PI);
    // The French locale prints a comma as the decimal separator, left-aligned to 10 characters
    // with 4 decimals.
    System.out.format(Locale.FRANCE, "%-10.4f%n%n", Math.PI); 
    Calendar c = Calendar.getInstance();
    System.out.format("%tB %te, %tY%n", c, c, c);         
    System.out.format("%tl:%tM %tp%n", c, c, c);        
    System.out.format("%tD%n", c);      
    final long AHT = 34570;
    final int AHI = 345;
    // "%10.10s" pads or truncates to exactly ten characters, so 345 prints as seven spaces and
    // then 345. "%04d" only pads, so 34570 prints all five digits.
    System.out.format("SEKO0000%10.10s%-24.24s%04d0000%10.10s0000000000", "1234567890", "Anna Berg", AHT, AHI);
  }
}
