/*
 * Part of the stand-in server: stands in for the app's own content hosts. downloads.example
 * serves the versions file (from stubs/server/data/content-versions.txt); images.example serves
 * the header image list (stubs/server/data/content-images.txt) and the images it names, solid
 * PNGs drawn when asked.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ContentHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (request.host.equals("downloads.example") && request.path.equals("/versions/garterix_versions.xml")) {
            out.append("<versions><version>");
            for (String[] v : Data.load("content-versions.txt")) {
                out.append(CtaBusHost.tag(v[0], System.getProperty("stub.versions." + v[0], v[1])));
            }
            return StubServer.Answer.xml(out.append("</version></versions>").toString());
        }
        if (request.host.equals("images.example") && request.path.equals("/garterix_images.xml")) {
            out.append("<images>");
            for (String[] i : Data.load("content-images.txt")) {
                out.append("<image>").append(CtaBusHost.tag("image_url", "https://images.example/header/" + i[0] + ".png"))
                        .append(CtaBusHost.tag("image_copyright_url", i[4]))
                        .append(CtaBusHost.tag("image_copyright_author", i[3]))
                        .append(CtaBusHost.tag("image_copyright_name", i[2])).append("</image>");
            }
            return StubServer.Answer.xml(out.append("</images>").toString());
        }
        if (request.host.equals("images.example") && request.path.matches("/header/\\d+\\.png")) {
            String n = request.path.replaceAll("\\D", "");
            // an image the list does not name (e.g. one only the packaged list has) gets a hue of its own
            Color colour = Color.getHSBColor(Integer.parseInt(n) * 0.13f, 0.6f, 0.5f);
            for (String[] i : Data.load("content-images.txt")) {
                if (i[0].equals(n)) {
                    colour = new Color(Integer.parseInt(i[1], 16));
                }
            }
            return new StubServer.Answer(200, "image/png", png(800, 450, colour.getRGB()));
        }
        return StubServer.Answer.notFound();
    }

    /** A PNG of one colour (also Metra's station photos). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
