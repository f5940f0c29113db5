// Part of the stand-in server: builds the offline map download of the town from
// data/brunnwald.osm, as the maps backend would: <name>-gh/<name>.map (a mapsforge binary map of
// the area, without drawn features) with the car routing graph, and <name>-gh/<name>-gh/ with the
// foot routing graph (GraphHopper), zipped as <name>-v2.zip.
package standin;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class OfflineMap {
    static final String NAME = "brunnwald";
    static File zip;

    /** The zip, built on the first call. */
    static synchronized File zip(File data) throws IOException {
        if (zip == null) {
            File dir = File.createTempFile("offline-map", "");
            dir.delete();
            File map = new File(dir, NAME + "-gh");
            File osm = new File(data, NAME + ".osm");
            graph(osm, map, "CAR");
            graph(osm, new File(map, NAME + "-gh"), "FOOT");
            FileOutputStream out = new FileOutputStream(new File(map, NAME + ".map"));
            out.write(mapFile(47.4980, 8.4950, 47.5120, 8.5200));
            out.close();
            File file = new File(dir, NAME + "-v2.zip");
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(file));
            add(zipOut, map, NAME + "-gh/");
            zipOut.close();
            zip = file;
        }
        return zip;
    }

    private static void graph(File osm, File location, String encoder) {
        GraphHopper hopper = new GraphHopper().forDesktop();
        hopper.setOSMFile(osm.getPath());
        hopper.setGraphHopperLocation(location.getPath());
        hopper.setEncodingManager(new EncodingManager(encoder));
        hopper.setCHShortcuts("fastest");
        hopper.importOrLoad();
        hopper.close();
    }

    private static void add(ZipOutputStream zipOut, File file, String name) throws IOException {
        if (file.isDirectory()) {
            zipOut.putNextEntry(new ZipEntry(name));
            for (File child : file.listFiles()) {
                add(zipOut, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
            }
        } else {
            zipOut.putNextEntry(new ZipEntry(name));
            zipOut.write(StandInServer.read(new FileInputStream(file)));
        }
    }

    /**
     * A mapsforge binary map (file version 3) of the box: the header and one sub-file whose tiles
     * (zoom 14) are all empty.
     */
    static byte[] mapFile(double minLat, double minLon, double maxLat, double maxLon) throws IOException {
        int baseZoom = 14;
        long tiles = (long) (tileX(maxLon, baseZoom) - tileX(minLon, baseZoom) + 1)
                * (tileY(minLat, baseZoom) - tileY(maxLat, baseZoom) + 1);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeInt(3);
        out.writeLong(0);
        out.writeLong(System.currentTimeMillis());
        out.writeInt((int) (minLat * 1e6));
        out.writeInt((int) (minLon * 1e6));
        out.writeInt((int) (maxLat * 1e6));
        out.writeInt((int) (maxLon * 1e6));
        out.writeShort(256);
        out.writeByte(8);
        out.writeBytes("Mercator");
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(1);
        out.writeByte(baseZoom);
        out.writeByte(0);
        out.writeByte(21);
        long start = 20 + 4 + 72;
        out.writeLong(start);
        out.writeLong(tiles * 5);
        byte[] remaining = header.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream fileOut = new DataOutputStream(file);
        fileOut.writeBytes("mapsforge binary OSM");
        fileOut.writeInt(remaining.length);
        long size = 24 + remaining.length + tiles * 5;
        for (int i = 0; i < 8; i++) {
            remaining[4 + i] = (byte) (size >>> (56 - 8 * i));
        }
        fileOut.write(remaining);
        for (long i = 0; i < tiles; i++) {
            long offset = tiles * 5;
            fileOut.write(new byte[]{(byte) (offset >>> 32), (byte) (offset >>> 24), (byte) (offset >>> 16), (byte) (offset >>> 8), (byte) offset});
        }
        return file.toByteArray();
    }

    static int tileX(double lon, int zoom) {
        return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
    }

    static int tileY(double lat, int zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom));
    }
}
