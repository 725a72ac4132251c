// Stand-in: an empty class, so that com.sun.jpeg.turbo.demo.Util's class literal compiles.
package a.does.not;

public class Exists0 {
}
