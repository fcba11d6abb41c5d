/*
 * Stores grid entries addressed by row and column behind one abstract API, with three layouts: a
 * dense array indexed from zero (Array), a dense array whose origin sits at the centre (Cart), and
 * sparse nested hash maps centred on zero that can wrap indices (Map). The factory picks Map for
 * zoom views and Array otherwise. Callers read and write through get and set, walk entries with
 * visit, and grow or shrink all four sides at once with redimension, whose init callback supplies
 * values for newly exposed cells. The public rows and cols fields are the current size and are
 * rewritten by each redimension.
 */
package attach.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import xmodel.project.rt.comp.Euclidean;

import xplugin.comp.extended.design.DCell;

/**
 * Utility to provide for two primary extensions to matrix access: sparse access and varying origin.
 *
 * @param <T> Entry type
 */
public abstract class NLMatrix<T> {

    /** rows */
    public int rows;

    /** columns */
    public int cols;

    /** Clear matrix */
    public abstract void clear ();

    /** Get entry at "row, col" */
    public abstract T get ( Integer row, Integer col );

    /** Set entry at "row, col" */
    public abstract T set ( int row, int col, T value );

    /** Visit entries */
    public abstract void visit ( Consumer<T> consumer );

    /** Redimension matrix by offset from existing size */
    public abstract void redimension ( int offset, BiFunction<Integer, Integer, T> init );

    /**
     * Constructor
     *
     * @param rows Rows
     * @param cols Columns
     */
    private NLMatrix ( int rows, int cols ) {
        // The constructor is private, so only the nested classes can extend this type.
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Create matrix to fit zoom viewer
     *
     * @param rows baseRows
     * @param cols baseCols
     * @param e    Euclidean component
     * @param <T>  Entry type
     * @return NLMatrix
     */
    public static <T> NLMatrix<T> create ( int rows, int cols, Euclidean e ) {
        // Zoom views get the sparse, zero-centred Map, which can grow outward without copying;
        // other views get a plain zero-based Array. Both take the boundary mode from the Euclidean
        // component, though only Map acts on it.
        if ( e.isZoomView() ) {
            return new Map<T>( rows, cols, e.getBoundaryMode() );
        }
        else {
            return new Array<T>( rows, cols, e.getBoundaryMode() );
        }
    }

    /*---------------------------------------------------/
    /- NLMatrix-Cart
    /--------------------------------------------------*/

    /**
     * NLMatrix cart implementation
     *
     * @param <T> Entry type
     */
    public static class Cart<T> extends NLMatrix<T> {
        /**
         * Dense storage in which logical (row, col) lives at cells[row + offY][col + offX].
         */
        private Object[][] cells;
        private int offX = 0;
        private int offY = 0;

        /**
         * Constructor
         *
         * @param rows Rows
         * @param cols Columns
         */
        public Cart ( int rows, int cols ) {
            // Origin at the centre: with 5 rows, offY is 2, so logical rows -2 to 2 map to indices
            // 0 to 4; with 4 rows, offY is 2 and rows -2 to 1 are valid.
            super( rows, cols );
            cells = new Object[ rows ][ cols ];
            offX = cols / 2;
            offY = rows / 2;
            clear();
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public T get ( Integer row, Integer col ) {
            try {
                // Any index outside the array, or a null row or col, throws inside the try and is
                // turned into a null result rather than an exception.
                return ( T )cells[ row + offY ][ col + offX ];
            }
            catch ( Exception e ) {
                return null;
            }
        }

        @Override
        public T set ( int row, int col, T value ) {
            try {
                // An out-of-range write stores nothing and returns null; an in-range write returns
                // the value stored.
                cells[ row + offY ][ col + offX ] = value;
                return value;
            }
            catch ( Exception e ) {
                return null;
            }
        }

        @Override
        public void clear () {
            for ( int r = 0; r < rows; r += 1 ) {
                for ( int c = 0; c < cols; c += 1 ) {
                    cells[ r ][ c ] = null;
                }
            }
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public void visit ( Consumer<T> consumer ) {
            Object value;
            for ( int r = 0; r < rows; r += 1 ) {
                for ( int c = 0; c < cols; c += 1 ) {
                    // Null cells are skipped, so the consumer only sees entries that were set.
                    if ( ( value = cells[ r ][ c ] ) != null ) {
                        consumer.accept( ( T )value );
                    }
                }
            }
        }

        @Override
        public void redimension ( int offset, BiFunction<Integer, Integer, T> init ) {
            int newRows = this.rows + offset;
            int newCols = this.cols + offset;
            // Half the offset goes on each side; offset 2 on a 4x4 grid gives a 6x6 grid with diff
            // 1.
            int diff = offset / 2;

            Object[][] newArray = new Object[ newRows ][ newCols ];

            if ( offset > 0 ) {
                for ( int r = 0; r < rows; r += 1 ) {
                    for ( int c = 0; c < cols; c += 1 ) {
                        // Old entries shift by diff both ways, so old (0,0) lands at (1,1) in the
                        // example above.
                        newArray[ r + diff ][ c + diff ] = cells[ r ][ c ];
                    }
                }

                for ( int r = 0; r < diff; r += 1 ) {
                    for ( int c = 0; c < newCols; c += 1 ) {
                        // init receives coordinates of the new array, counted from its top-left
                        // corner, not logical centred coordinates.
                        newArray[ r ][ c ] = init.apply( r, c );
                        newArray[ r + diff + rows ][ c ] = init.apply( r + diff + rows, c );
                    }
                }

                for ( int r = diff; r < ( diff + rows ); r += 1 ) {
                    for ( int c = 0; c < diff; c += 1 ) {
                        newArray[ r ][ c ] = init.apply( r, c );
                        newArray[ r ][ c + diff + cols ] = init.apply( r, c + diff + cols );
                    }
                }
            }
            else {
                // Shrinking: offset -2 gives diff -1, negated to 1, so new (r,c) takes old
                // (r+1,c+1) and one outer ring is dropped on every side.
                diff = -diff;
                for ( int r = 0; r < newRows; r += 1 ) {
                    for ( int c = 0; c < newCols; c += 1 ) {
                        newArray[ r ][ c ] = cells[ r + diff ][ c + diff ];
                    }
                }
            }
            this.rows = newRows;
            this.cols = newCols;
            this.cells = newArray;
            // The origin moves with the entries, so centred coordinates keep their cells.
            this.offX += offset / 2;
            this.offY += offset / 2;
        }
    }

    /*---------------------------------------------------/
    /- NLMatrix-Array
    /--------------------------------------------------*/

    /**
     * NLMatrix array implementation
     *
     * @param <T> Entry type
     */
    public static class Array<T> extends NLMatrix<T> {
        /**
         * Indexed directly from zero; indices outside the array throw
         * ArrayIndexOutOfBoundsException.
         */
        private Object[][] cells;
        /**
         * Kept but not read by any Array method; wrapping only happens in Map.
         */
        private final DCell.BoundaryMode boundaryMode;

        /**
         * Constructor
         *
         * @param rows Rows
         * @param cols Columns
         */
        public Array ( int rows, int cols, DCell.BoundaryMode boundaryMode ) {
            super( rows, cols );
            this.boundaryMode = boundaryMode;
            cells = new Object[ rows ][ cols ];
            clear();
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public T get ( Integer row, Integer col ) {
            return ( T )cells[ row ][ col ];
        }

        @Override
        public T set ( int row, int col, T value ) {
            cells[ row ][ col ] = value;
            return value;
        }

        @Override
        public void clear () {
            for ( int r = 0; r < rows; r += 1 ) {
                for ( int c = 0; c < cols; c += 1 ) {
                    cells[ r ][ c ] = null;
                }
            }
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public void visit ( Consumer<T> consumer ) {
            for ( int r = 0; r < rows; r += 1 ) {
                for ( int c = 0; c < cols; c += 1 ) {
                    // Unlike Cart, null entries are passed to the consumer too, so it must accept
                    // null.
                    consumer.accept( ( T )cells[ r ][ c ] );
                }
            }
        }

        @Override
        public void redimension ( int offset, BiFunction<Integer, Integer, T> init ) {
            int newRows = this.rows + offset;
            int newCols = this.cols + offset;
            // With offset 2 on a 4x4 grid, growth is 1 and the result is 6x6.
            int growth = offset / 2;

            Object[][] next = new Object[ newRows ][ newCols ];

            if ( offset > 0 ) {
                for ( int r = 0; r < growth; r += 1 ) {
                    for ( int c = 0; c < newCols; c += 1 ) {
                        // init is called with new-array coordinates, so init(0,0) is the new
                        // top-left corner.
                        next[ r ][ c ] = init.apply( r, c );
                        next[ r + growth + rows ][ c ] = init.apply( r + growth + rows, c );
                    }
                }

                for ( int r = growth; r < ( growth + rows ); r += 1 ) {
                    for ( int c = 0; c < growth; c += 1 ) {
                        next[ r ][ c ] = init.apply( r, c );
                        next[ r ][ c + growth + cols ] = init.apply( r, c + growth + cols );
                    }
                }

                for ( int r = growth; r < ( growth + rows ); r += 1 ) {
                    for ( int c = growth; c < ( growth + cols ); c += 1 ) {
                        // Old (r,c) lands at (r + growth, c + growth); this copy runs after the
                        // init loops, so it has the final say over the interior block.
                        next[ r ][ c ] = cells[ r - growth ][ c - growth ];
                    }
                }
            }
            else {
                // A negative offset is turned into a positive trim: offset -2 drops one row and
                // one column from each side, keeping old (1..rows-2).
                growth = -growth;
                for ( int r = 0; r < newRows; r += 1 ) {
                    for ( int c = 0; c < newCols; c += 1 ) {
                        next[ r ][ c ] = cells[ r + growth ][ c + growth ];
                    }
                }
            }

            this.rows = newRows;
            this.cols = newCols;
            this.cells = next;
        }
    }

    /*---------------------------------------------------/
    /- NLMatrix-Map
    /--------------------------------------------------*/

    /**
     * NLMatrix map implementation
     *
     * @param <T> Entry type
     */
    public static class Map<T> extends NLMatrix<T> {
        /**
         * Background value: get returns it for any cell with no stored entry, and set treats
         * writing it as removal.
         */
        public final T dflt;
        private final DCell.BoundaryMode boundaryMode;
        /**
         * Inclusive logical bounds centred on zero; 10 rows give minRow -5 and maxRow 4. They only
         * matter for wrapping in get.
         */
        private int minRow;
        private int minCol;
        private int maxRow;
        private int maxCol;

        /**
         * Sparse storage keyed first by row, then by column; only non-background entries are kept.
         */
        private HashMap<Integer, HashMap<Integer, T>> carrier = new HashMap<>();

        /**
         * Constructor
         *
         * @param rows Rows
         * @param cols Columns
         */
        public Map ( int rows, int cols, DCell.BoundaryMode boundaryMode ) {
            // The one-argument form uses null as the background value.
            this( null, rows, cols, boundaryMode );
        }

        /**
         * Constructor
         *
         * @param dflt Background value
         * @param rows Rows
         * @param cols Columns
         */
        public Map ( T dflt, int rows, int cols, DCell.BoundaryMode boundaryMode ) {
            super( rows, cols );
            this.boundaryMode = boundaryMode;

            this.minRow = -rows / 2;
            this.minCol = -cols / 2;
            this.maxRow = ( rows / 2 ) - 1;
            this.maxCol = ( cols / 2 ) - 1;

            this.dflt = dflt;
            this.clear();
        }

        @Override
        public T set ( int row, int col, T value ) {
            HashMap<Integer, T> rowMap;
            if ( ( rowMap = carrier.get( row ) ) == null ) {
                // Writing the background into a row that has no map changes nothing and allocates
                // no row.
                if ( value == dflt ) {
                    return dflt;
                }
                carrier.put( row, rowMap = new HashMap<Integer, T>() );
            }

            T orig;
            // The background is compared by reference. Writing it removes the column entry; any
            // other value is stored. The result is the previous entry, or the background when
            // there was none.
            return ( ( orig = ( value == dflt ? rowMap.remove( col ) : rowMap.put( col, value ) ) ) == null
                     ?
                     dflt
                     :
                     orig );
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public T get ( Integer row, Integer col ) {

            // If wrapped boundary, correct the row and column to fit window
            if ( boundaryMode == DCell.BoundaryMode.Wrap ) {
                // In wrap mode indices are folded back by whole grid widths: with 10 rows, row 7
                // becomes -3 and row -6 becomes 4. Without wrap, an out-of-window index just reads
                // whatever was stored there, usually the background.
                while ( row < minRow ) {
                    row = row + rows;
                }
                while ( col < minCol ) {
                    col = col + cols;
                }
                while ( row > maxRow ) {
                    row = row - rows;
                }
                while ( col > maxCol ) {
                    col = col - cols;
                }
            }

            HashMap<Integer, T> rowMap;
            Object value;
            // A missing row, missing column or stored null all read as the background.
            if ( ( rowMap = carrier.get( row ) ) == null || ( value = rowMap.get( col ) ) == null ) {
                return dflt;
            }
            return ( T )value;
        }

        @Override
        public void clear () {
            carrier.clear();
        }

        @Override
        public void visit ( Consumer<T> consumer ) {
            HashMap<Integer, T> rowMap;
            // Only stored entries are visited, in hash-map order rather than grid order;
            // background cells are never passed to the consumer.
            for ( Integer r : carrier.keySet() ) {
                rowMap = carrier.get( r );
                for ( Iterator<Integer> iterator = rowMap.keySet().iterator(); iterator.hasNext(); ) {
                    Integer c = iterator.next();
                    consumer.accept( rowMap.get( c ) );
                }
            }
        }

        @Override
        public void redimension ( int offset, BiFunction<Integer, Integer, T> init ) {
            int newRows = rows + offset;
            int newCols = cols + offset;

            // calculate existing/new bounds
            int oHRow = rows / 2;
            int oHCol = cols / 2;
            // Half-sizes before and after; 10 rows grown by 4 give oHRow 5 and nHRow 7.
            int nHRow = ( rows + offset ) / 2;
            int nHCol = ( cols + offset ) / 2;

            // If growing, only the rings between the old and new dimensions are updated
            if ( offset > 0 ) {

                // Rows
                for ( int r = oHRow; r < nHRow; r += 1 ) {
                    // For each new row band r, fills both mirrored rows -r-1 and r across the full
                    // new width; in the example rows -6, -7, 5 and 6 are filled for columns -7 to
                    // 6.
                    for ( int c = -nHCol; c < nHCol; c += 1 ) {
                        set( -r - 1, c, init.apply( -r - 1, c ) ); // Earlier
                        set( r, c, init.apply( r, c ) ); // Later
                    }
                }

                // Columns
                for ( int r = -oHRow; r < oHRow; r += 1 ) {
                    // For the old rows only, fills the new left columns c and their mirrors -c-1
                    // on the right; in the example columns -7, -6, 5 and 6 for rows -5 to 4.
                    for ( int c = -nHCol; c < -oHCol; c += 1 ) {
                        set( r, c, init.apply( r, c ) ); // Earlier
                        set( r, -c - 1, init.apply( r, -c - 1 ) ); // Later
                    }
                }

            } // If shrinking, create a new carrier and copy over only the remaining rows and columns; all others are
            // cleared.
            else {
                // Shrinking copies only cells inside the new half-sizes into a fresh map with a
                // null background, then adopts its storage; entries outside the new bounds are
                // dropped.
                NLMatrix.Map<T> newMap = new NLMatrix.Map<T>( newRows, newCols, boundaryMode );
                for ( int r = -nHRow; r < nHRow; r += 1 ) {
                    for ( int c = -nHCol; c < nHCol; c += 1 ) {
                        newMap.set( r, c, get( r, c ) );
                    }
                }
                this.carrier = newMap.carrier;
            }
            this.rows = newRows;
            this.cols = newCols;
            // The wrap bounds are recomputed from the new size so that later get calls fold
            // indices into the resized window.
            this.minRow = -rows / 2;
            this.minCol = -cols / 2;
            this.maxRow = ( rows / 2 ) - 1;
            this.maxCol = ( cols / 2 ) - 1;
        }
    }
}
