package unnamed;

import net.lingala.zip4j.model.ZipParameters;

/** How files are added to an archive (compression, encryption): zip4j's parameters. */
public class ZipParams extends ZipParameters {
}
