/*
 * Reads a whole text file into memory at construction, one list element per line without line
 * terminators, using the platform default charset; getLine and lineCount then read the stored
 * list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LineFileReader{
 
    public LineFileReader(String path)throws IOException{

        File testFile = new File(path);
        // The existence check makes a missing path raise a FileNotFoundException that names the
        // path.
        if(!testFile.exists())
            throw new FileNotFoundException("No such file: " + path);
        FileInputStream fis = 
            new FileInputStream(path);
        DataInputStream dis = new DataInputStream(fis);
        String nextLine;
        BufferedReader reader =
          new BufferedReader(new InputStreamReader(dis));
        lines = new ArrayList();
        while((nextLine = reader.readLine()) != null)
            lines.add(nextLine);
        reader.close(); 
    }
    /**
     * The index must lie from 0 to lineCount() minus 1, otherwise the ArrayList throws
     * IndexOutOfBoundsException.
     */
    public final String getLine(int i){
        return (String)lines.get(i);
    }
    
    public final int lineCount(){
        return lines.size();
    }
 
    public LineFileReader(){}
 
    public ArrayList lines;
 
  /**
   * Prints a fixed sequence of lines, including one parsed double value, to standard output.
   */
  private static void runSelfTest(){
    
	System.out.println("top");
     
	java.lang.System.out.println("Test:");
     
	double d = Double.parseDouble("2.2250738585072012e-308");
     
	System.out.println("Value: " + d);
     
	System.out.println("Value: 2.2250738585072014E-308");
    
	System.out.println("End of program");
  }

}
