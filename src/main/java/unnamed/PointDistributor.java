/*
 * Assigns positions to a collection of PointLike nodes in one of two ways: a grid whose rows hold
 * nearly equal counts, or a random scatter that spreads nodes apart. The grid path gets row sizes
 * from the square root of the count, evens out a short last row, then walks the nodes row by row.
 * The scatter path places the nodes one at a time, each at whichever of a batch of random
 * candidates lies farthest from the nodes already placed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("boxing")
public class PointDistributor
{

    /** Lays the nodes out in rows of nearly equal size. */
    private static void placeEvenly(Collection nodeList, float width, float height)
    {
        int n = nodeList.size();
        int rowSizes[] = computeRowSizes(n);
        // Rows sit at y = vsep, 2*vsep and so on, leaving equal margins above and below; with
        // height 400 and three rows, vsep is 100.
        double vsep = height / (rowSizes.length + 1);
        int row = 0;
        int nRow = rowSizes[row];
        // The first row is spaced by width/(nRow+1), and this same left margin is kept for every
        // later row.
        double left = (double)width / (double)(nRow + 1);
        double hsep = width / (nRow + 1);
        double x = left;
        double y = vsep;
        int r = 0;
        Iterator iterator = nodeList.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            PointLike nn = (PointLike)iterator.next();
            nn.setLocation(x, y);
            x += hsep;
            r++;
            if(r == rowSizes[row])
            {
                row++;
                r = 0;
                if(row < rowSizes.length && nRow != rowSizes[row])
                {
                    nRow = rowSizes[row];
                    // A row of a different size is stretched between left and width-left; for
                    // width 500 and rows [4,3,3], left is 100, the first row sits at 100, 200,
                    // 300, 400 and the later rows at 100, 250, 400. A one-node row sits at left.
                    hsep = nRow != 1 ? ((double)width - left * 2D) / (double)(nRow - 1) : width / 2.0F;
                }
                x = left;
                y += vsep;
            }
        } while(true);
    }

    private static int[] computeRowSizes(int n)
    {
        System.out.println((new StringBuilder("top: ")).append(n).toString());
        // With n = 10, a = 4 and b = 2, leaving c = 2, so the rows start as [4,4,2]; n = 0 gives a
        // = 0, and the division below throws ArithmeticException.
        int a = (int)Math.ceil(Math.sqrt(n));
        assert a >= 0 : (new StringBuilder("a=")).append(a).toString();
        int b = n / a;
        assert b >= 0 : (new StringBuilder("b=")).append(b).toString();
        int rowSizes[];
        if(n > a * b)
        {
            int c = n - a * b;
            assert c >= 0 : (new StringBuilder("c=")).append(c).toString();
            assert a * b + c == n;
            rowSizes = new int[b + 1];
            for(int i5 = 0; i5 < b; i5++)
                rowSizes[i5] = a;

            rowSizes[rowSizes.length - 1] = c;
        } else
        {
            assert n == a * b;
            rowSizes = new int[b];
            for(int i5 = 0; i5 < b; i5++)
                rowSizes[i5] = a;

        }
        System.out.println((new StringBuilder("Before smoothing: ")).append(Arrays.toString(rowSizes)).toString());
        smoothRowSizes(rowSizes);
        assert isValidRowSizes(rowSizes) : Arrays.toString(rowSizes);
        return rowSizes;
    }

    /** Moves items from the preceding rows into a short last row. */
    private static void smoothRowSizes(int rowSizes[])
    {
        // Walks back from the penultimate row, taking one item from each row in turn for the last
        // row, until the gap is at most one; for [4,4,2], row 1 gives one to make [4,3,3], then
        // row 0 exceeds the last row by only 1, so the loop stops.
        if(rowSizes.length < 2)
            return;
        int d = rowSizes.length - 1;
        int e = d - 1;
        int i = e;
        do
        {
            if(rowSizes[i] - rowSizes[d] <= 1 || rowSizes[d] >= rowSizes[e])
                break;
            rowSizes[d]++;
            rowSizes[i]--;
            i--;
        } while(true);
    }

    private static boolean isValidRowSizes(int rowSizes[])
    {
        // Valid means every row is positive, no row is longer than the one before it, and adjacent
        // rows differ by at most one; [5,5,3] fails on 5 - 3.
        int nRows = rowSizes.length;
        int maxSize = 0x80000000;
        int minSize = 0x7fffffff;
        if(nRows == 0)
            return true;
        if(nRows == 1)
            if(rowSizes[0] > 0)
                return true;
            else
                return false;
        for(int row = 1; row < nRows; row++)
        {
            int prev = rowSizes[row - 1];
            int curr = rowSizes[row];
            if(curr <= 0 || prev < curr || prev - curr > 1)
                return false;
            if(prev < minSize)
                minSize = prev;
            if(prev > maxSize)
                maxSize = prev;
        }

        if(maxSize - minSize > 1)
            return false;
        else
            return true;
    }

    private static boolean hasGap(int rowSizes[])
    {
        int nRows = rowSizes.length;
        if(nRows < 2)
            return false;
        // True when the last row is at least two shorter than the row before it.
        int last = rowSizes[nRows - 1];
        int penultimate = rowSizes[nRows - 2];
        if(penultimate - last > 1)
            return true;
        else
            return false;
    }

    /**
     * The assertions run only when assertions are enabled; the loop prints the row sizes for
     * counts 1 to 199.
     */
    private static void selfTest()
    {
        assert !isValidRowSizes(new int[] {
            4, 5
        });
        assert isValidRowSizes(new int[] {
            5, 5
        });
        assert isValidRowSizes(new int[] {
            5, 5, 4
        });
        assert !isValidRowSizes(new int[] {
            5, 5, 3
        });
        for(int n = 1; n < 200; n++)
        {
            int rowSizes[] = computeRowSizes(n);
            for(int i = 0; i < rowSizes.length; i++)
                System.out.print(rowSizes[i] + ", ");

            System.out.println("");
        }

    }

    /** Places each node at the random candidate farthest from the nodes already placed. */
    public static void scatterPoints(Collection nodeList, int width, int height, int margin)
    {
        List selectedNodes = new ArrayList();
        int n = nodeList.size();
        Iterator iterator = nodeList.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            PointLike nn = (PointLike)iterator.next();
            // Each node gets a fresh batch of n random candidates, where n is the total node
            // count.
            List candidates = randomPoints(width, height, margin, n);
            PlanePoint farthest = farthestCandidate(selectedNodes, candidates);
            nn.setLocation(farthest.x, farthest.y);
            selectedNodes.add(nn);
        } while(true);
    }

    private static PlanePoint farthestCandidate(List nodeList, List candidates)
    {
        assert candidates.size() > 0 : (new StringBuilder("size=")).append(candidates.size()).toString();
        PlanePoint maxp = null;
        double maxDist = -1.7976931348623157E+308D;
        Iterator iterator = candidates.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            PlanePoint candidate = (PlanePoint)iterator.next();
            double minDist = minDistanceTo(candidate, nodeList);
            // Ties keep the earliest candidate because the test is strict; for the first node
            // every candidate scores 0, so the first candidate is taken.
            if(minDist > maxDist)
            {
                maxp = candidate;
                maxDist = minDist;
            }
        } while(true);
        return maxp;
    }

    private static double minDistanceTo(PlanePoint p, List nodeList)
    {
        // With no nodes placed yet the result is 0 rather than infinity, so any candidate
        // qualifies.
        if(nodeList.size() == 0)
            return 0.0D;
        double result = 1.7976931348623157E+308D;
        PointLike nn;
        double dist;
        for(Iterator iterator = nodeList.iterator(); iterator.hasNext(); result = dist < result ? dist : result)
        {
            nn = (PointLike)iterator.next();
            // Uses the placed node's distanceTo, which for PlanePoint is the squared distance;
            // squaring keeps the order, so the same candidate wins.
            dist = nn.distanceTo(p);
        }

        assert result < 1.7976931348623157E+308D;
        return result;
    }

    private static List randomPoints(int width, int height, int margin, int n)
    {
        List result = new ArrayList();
        for(int i = 0; i < n; i++)
        {
            // Math.random lies in [0,1), so x falls in [margin, width-margin) and y in [margin,
            // height-margin).
            double x = (double)margin + Math.random() * (double)(width - margin * 2);
            double y = (double)margin + Math.random() * (double)(height - margin * 2);
            result.add(new PlanePoint(x, y));
        }

        return result;
    }

}
