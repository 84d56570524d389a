/*
 * Removes one entry from a zip archive that is not split, by writing a copy of the archive without
 * it. removeEntry copies the bytes before the entry, and the bytes from the next entry up to the
 * central directory, into a randomly named sibling file. removeEntryAt then drops the entry's
 * header from the shared ZipArchiveModel, moves later local-header offsets back, updates the end
 * record and writes the headers. The model is changed in place, so afterwards it describes the new
 * file. restoreOrReplace then swaps the copy in on success or deletes it on failure.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.enums.RandomAccessFileMode;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipRemoveTask extends ZipTask {
  /**
   * Model of the archive being edited; removeEntryAt changes its central directory and end record
   * in place.
   */
  public ZipArchiveModel zipFile;

  public ZipRemoveTask(ProgressMonitor progressMonitor, boolean runInThread, ZipArchiveModel zipFile) {
    super(progressMonitor, runInThread);
    this.zipFile = zipFile;
  }

  @Override
  public long calculateTotalWork(Object o) {
    EntryHolder entryHolder = (EntryHolder)o;
    return this.computeRemovedBytes(entryHolder);
  }

  @Override
  public void executeTask(Object o, ProgressMonitor progressMonitor) throws IOException {
    this.removeEntry((EntryHolder)o, progressMonitor);
  }

  @Override
  public ProgressMonitor.Task getTask() {
    return ProgressMonitor.Task.REMOVE_ENTRY;
  }

  /**
   * Progress total is the current archive length minus the removed entry's compressed size. For
   * example, a 10,000-byte archive and a 1,500-byte entry give 8,500.
   */
  public long computeRemovedBytes(EntryHolder entryHolder) {
    long currentSize = this.zipFile.getZipFile().length();
    return currentSize - EntryHolder.getEntry(entryHolder).getCompressedSize();
  }

  public void removeEntry(EntryHolder holder, ProgressMonitor progress) throws IOException {
    // Split archives are rejected before any temporary file is chosen.
    if (this.zipFile.isSplitArchive()) {
      throw new ZipException("This is a split archive. Zip file format does not allow updating split/spanned files");
    }
    File backupFile = this.createTempFile(this.zipFile.getZipFile().getPath());
    boolean removed = false;
    try {
      // try-with-resources closes both files before the finally block runs, so the original can
      // then be deleted and the copy renamed.
      try (ZipOutputFile os = new ZipOutputFile(backupFile); RandomAccessFile raf =
          new RandomAccessFile(this.zipFile.getZipFile(), RandomAccessFileMode.READ.getValue())) {
        int index = HeaderUtil.indexOf(this.zipFile, EntryHolder.getEntry(holder));
        long entryEnd = this.getEntryEnd(EntryHolder.getEntry(holder));
        long cdEnd = this.getCentralDirEnd(this.zipFile);
        List<EntryHeader> headers = this.zipFile.getCentralDirectory().getFileHeaders();
        long nextOffset = this.getNextOffset(index, cdEnd, headers);
        // There are three layouts. Removing the first entry keeps only what follows it, or nothing
        // when it is the only entry. Removing the last entry keeps only what precedes it. Removing
        // a middle entry keeps both sides.
        if (index == 0) {
          if (this.zipFile.getCentralDirectory().getFileHeaders().size() > 1) {
            FileCopier.copy(raf, os, nextOffset + 1L, cdEnd, progress);
          }
        } else if (index == headers.size() - 1) {
          FileCopier.copy(raf, os, 0L, entryEnd, progress);
        } else {
          FileCopier.copy(raf, os, 0L, entryEnd, progress);
          FileCopier.copy(raf, os, nextOffset + 1L, cdEnd, progress);
        }
        // Cancellation is checked after the data is copied and before any header is written. An
        // exception here leaves removed false, so the partial copy is deleted.
        this.checkCancelled();
        this.removeEntryAt(this.zipFile, os, index, nextOffset, entryEnd, holder.charset);
        // Set only after the headers are written; any earlier exception leaves it false.
        removed = true;
      }
    } finally {
      this.restoreOrReplace(removed, this.zipFile.getZipFile(), backupFile);
    }
  }

  /**
   * Returns the last byte before the next entry's local header, so callers copy from nextOffset +
   * 1. For the last entry it is the central directory offset minus one. A Zip64 extra-field offset
   * other than -1 takes precedence over the header's own offset.
   */
  public final long getNextOffset(int index, long defaultValue, List<EntryHeader> headers) {
    if (index == headers.size() - 1) {
      return defaultValue - 1L;
    } else {
      EntryHeader next = headers.get(index + 1);
      long nextFallback = next.getLocalHeaderOffset() - 1L;
      if (next.getZip64ExtraField() != null && next.getZip64ExtraField().getLocalHeaderOffset() != -1L) {
        return next.getZip64ExtraField().getLocalHeaderOffset() - 1L;
      }
      return nextFallback;
    }
  }

  /**
   * Returns where the entry's local header starts, which is also where the kept prefix ends. The
   * Zip64 offset takes precedence when it is present and not -1.
   */
  public final long getEntryEnd(EntryHeader entry) {
    long fallback = entry.getLocalHeaderOffset();
    if (entry.getZip64ExtraField() != null && entry.getZip64ExtraField().getLocalHeaderOffset() != -1L) {
      return entry.getZip64ExtraField().getLocalHeaderOffset();
    }
    return fallback;
  }

  /**
   * Returns the central directory's start offset. It comes from the Zip64 end record when the
   * archive is Zip64 and that record exists.
   */
  public final long getCentralDirEnd(ZipArchiveModel zipFile) {
    long centralDirectoryOffsetInEndCDR = zipFile.getEndRecord().getCentralDirectoryOffset();
    if (zipFile.isZip64() && zipFile.getZip64EndRecord() != null) {
      return zipFile.getZip64EndRecord().getCentralDirectoryOffset();
    }
    return centralDirectoryOffsetInEndCDR;
  }

  public final void removeEntryAt(
      ZipArchiveModel zipModel,
      ZipOutputFile os,
      int indexOfEntryToRemove,
      long nextOffset,
      long entryEnd,
      Charset charset) throws IOException {
    // Must run before the headers are written: the current output position becomes the new central
    // directory offset, and both entry counts drop by one.
    this.updateEndRecord(zipModel, os);
    // Removing the header first makes the given index point at the entry that followed the removed
    // one, which is where shifting begins.
    zipModel.getCentralDirectory().getFileHeaders().remove(indexOfEntryToRemove);
    List<EntryHeader> headers = zipModel.getCentralDirectory().getFileHeaders();
    this.shiftEntries(headers, nextOffset, entryEnd, indexOfEntryToRemove);
    HeaderWriter writer = new HeaderWriter();
    writer.writeHeaders(zipModel, os, charset);
  }

  /**
   * Picks an unused name by appending a random number from 0 to 9999 to the archive path, for
   * example a.zip4821. It only chooses the name and does not create the file.
   */
  public final File createTempFile(String basePath) {
    Random random = new Random();
    File temp = new File(basePath + random.nextInt(10000));
    while (temp.exists()) {
      temp = new File(basePath + random.nextInt(10000));
    }
    return temp;
  }

  public final void replaceFile(File original, File backup) throws ZipException {
    if (!original.delete()) {
      throw new ZipException("cannot delete old zip file");
    }
    if (!backup.renameTo(original)) {
      throw new ZipException("cannot rename modified zip file");
    }
  }

  /**
   * On success the original is deleted and the copy is renamed over it. On failure the copy is
   * deleted and the result of that delete is ignored.
   */
  public final void restoreOrReplace(boolean opSuccess, File original, File backup) throws ZipException {
    if (opSuccess) {
      this.replaceFile(original, backup);
    } else {
      backup.delete();
    }
  }

  public final void updateEndRecord(ZipArchiveModel zipModel, ZipOutputFile os) throws IOException {
    EndRecord end = zipModel.getEndRecord();
    end.setCentralDirectoryOffset(os.getFilePointer());
    end.setEntriesOnDisk(end.getEntriesOnDisk() - 1);
    end.setTotalEntries(end.getTotalEntries() - 1);
    zipModel.setEndRecord(end);
  }

  public final void shiftEntries(
      List<EntryHeader> headers,
      long nextOffset,
      long removedEnd,
      int startIndex) {
    // Each entry from startIndex onward moves back by nextOffset - removedEnd + 1. For example,
    // with the removed entry at 100 and the next one at 250 (nextOffset 249), an entry at 400
    // becomes 400 - 149 - 1 = 250.
    for (int i = startIndex; i < headers.size(); i++) {
      EntryHeader current = headers.get(i);
      long base = current.getLocalHeaderOffset();
      if (current.getZip64ExtraField() != null && current.getZip64ExtraField().getLocalHeaderOffset() != -1L) {
        base = current.getZip64ExtraField().getLocalHeaderOffset();
      }
      current.setLocalHeaderOffset(base - (nextOffset - removedEnd) - 1L);
    }
  }

  /**
   * Task parameters for one removal: the entry to remove, plus the charset held by TaskParameters,
   * which is used when the headers are rewritten.
   */
  public static class EntryHolder extends TaskParameters {
    public EntryHeader entry;

    public EntryHolder(EntryHeader entry, Charset charset) {
      super(charset);
      this.entry = entry;
    }

    public static EntryHeader getEntry(EntryHolder holder) {
      return holder.entry;
    }
  }
}
