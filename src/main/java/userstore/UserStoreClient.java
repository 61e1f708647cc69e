/*
 * Sends user-store requests over a pair of Thrift protocols and turns each reply into a return
 * value or a thrown exception. Each call writes a CALL message under the next seqId, encodes its
 * arguments through an Args object or field by field, flushes, then reads the reply from
 * inputProtocol. Exception messages and replies with another seqId are rejected; otherwise the
 * result, often a shared type picked by a selector number, is decoded and its fields are checked
 * in a per-call order. Both protocols and seqId are shared by all calls, so calls on one instance
 * must run one at a time.
 */
package userstore;

import model.UsnMatchResult;
import tiers.ConflictInfo;
import types.OpenIdCredential;
import tiers.Resource;

/**
 * Thrift client for the user store service. Some result types are shared by several calls; the
 * second constructor argument of such a result selects which call's reply it decodes.
 */
public class UserStoreClient implements com.evernote.thrift.TServiceClient {

  /**
   * Keeps both protocols as passed, with no checks; a null here only surfaces when the first call
   * touches it, as a NullPointerException.
   */
  public UserStoreClient(com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot) {
    inputProtocol = iprot;
    outputProtocol = oprot;
  }

  /**
   * Every call reads its reply from this protocol straight after sending its request, so replies
   * must arrive in the order the requests were written; it is protected, so subclasses can reach
   * it.
   */
  protected com.evernote.thrift.protocol.TProtocol inputProtocol;
  /**
   * Every request is written here and sent by flushing its transport; getOutputProtocol hands out
   * this same object.
   */
  protected com.evernote.thrift.protocol.TProtocol outputProtocol;
  /**
   * This starts at 0, so the first request carries 1. Each call increments it before sending and
   * then compares the reply's msg.seqid with the new value. After Integer.MAX_VALUE it wraps to
   * Integer.MIN_VALUE, and the match still holds because both sides use the same int.
   */
  protected int seqId;

  /**
   * Declared by the TServiceClient supertype; returns the stored reference to the protocol that
   * requests are written to.
   */
  @Override
  public com.evernote.thrift.protocol.TProtocol getOutputProtocol() {
    return outputProtocol;
  }

  /**
   * Every call in this class follows the same order: send the request under a fresh seqId, check
   * msg.type, check msg.seqid, decode the result, then return the value or throw the first exception
   * field that is set. The order of the exception checks differs between calls and is part of each
   * call's behaviour.
   */
  public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential openIdForNewUser)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    // ++seqId runs while the TMessage is built, so the id that is sent and the value checked
    // against msg.seqid below are the same number.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("associateOpenIDWithUser", (byte)1, ++seqId));
    // The Args object writes the token and credential fields; nothing is read back until the flush
    // below has pushed the whole request out.
    new AssociateOpenIdArgs(authenticationToken, openIdForNewUser).write(outputProtocol);
    // Flushing before readMessageBegin matters: with a buffering transport the request would
    // otherwise sit unsent while the read waits for a reply that never comes.
    outputProtocol.getTransport().flush();

    // Only the type and seqid of the reply header are checked; its name is not compared with the
    // operation just sent.
    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    // When msg.type is 3, the body is read as a TApplicationException and thrown. No result struct is
    // decoded on this path.
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      // inputProtocol.readMessageEnd() is called here as well as after result.read, before the exception leaves
      // the method.
      inputProtocol.readMessageEnd();
      throw x;
    }
    // A reply whose msg.seqid differs from the id just sent is rejected before its body is read. For
    // example, sending 5 and receiving 4 throws BAD_SEQUENCE_ID.
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
    }
    // After read, each of the three exception fields that the server set is non-null; this call
    // has no success field.
    AssociateOpenIdResult result = new AssociateOpenIdResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // Exception fields are tested errorDetail, then userException, then notFoundException, so if a
    // reply carried two of them the earlier one in this order is thrown and the other is dropped.
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    // A reply with none of the three fields set counts as success; there is no return value to
    // check for.
    return;
  }

  /**
   * Exchanges an authentication token (from a finished web or WeChat sign-in) for a session.
   * Arguments and reply are read and written here: field 1 of the request is the token; the reply
   * holds 0 success, 1 userException, 2 errorDetail, 3 notFoundException.
   */
  public AuthenticationResult authenticateWithToken(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    // Message type 1 is the Thrift CALL type; on the reply side only type 3 is singled out, and
    // any other type is decoded as a normal result.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateWithToken", (byte)1, ++seqId));
    outputProtocol.writeStructBegin(new com.evernote.thrift.protocol.TStruct("authenticateWithToken_args"));
    // A null token is left out entirely rather than written as an empty string, so the request
    // then holds only the field stop.
    if (authenticationToken != null) {
      // Type 11 is Thrift's STRING type and 1 is the token's field id; both must agree with the
      // service's definition of this call.
      outputProtocol.writeFieldBegin(new com.evernote.thrift.protocol.TField("authenticationToken", (byte)11, (short)1));
      outputProtocol.writeString(authenticationToken);
      outputProtocol.writeFieldEnd();
    }
    // The field stop marks the end of the struct; the reader on the other side reads fields until
    // it meets this marker.
    outputProtocol.writeFieldStop();
    outputProtocol.writeStructEnd();
    // writeMessageEnd closes the CALL message; the flush after it is what actually sends the
    // bytes.
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();

    // Blocks until the reply header arrives; this method sets no timeout, so any limit comes from
    // the transport.
    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    // An exception message from the server is raised before any of the locals below are set.
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "authenticateWithToken failed: out of sequence response");
    }
    // All four start null; a field absent from the reply leaves its local null, which is how the
    // checks after the loop tell what arrived.
    AuthenticationResult success = null;
    tiers.UserException userException = null;
    tiers.ErrorDetail errorDetail = null;
    tiers.NotFoundException notFoundException = null;
    inputProtocol.readStructBegin();
    // Reads fields in whatever order they arrive until the STOP marker (type 0); a repeated id
    // replaces the object read earlier for it.
    while (true) {
      com.evernote.thrift.protocol.TField field = inputProtocol.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // Each branch needs both the id and type 12 (STRUCT); for example, id 0 arriving with a
      // string type falls through to skip instead of being read as the result.
      if (field.id == 0 && field.type == 12) {
        success = new AuthenticationResult();
        success.read(inputProtocol);
      } else if (field.id == 1 && field.type == 12) {
        userException = new tiers.UserException();
        userException.read(inputProtocol);
      } else if (field.id == 2 && field.type == 12) {
        errorDetail = new tiers.ErrorDetail();
        errorDetail.read(inputProtocol);
      } else if (field.id == 3 && field.type == 12) {
        notFoundException = new tiers.NotFoundException();
        notFoundException.read(inputProtocol);
      } else {
        // Unknown ids and mismatched types are consumed with skip so the stream stays aligned on
        // the next field header; Integer.MAX_VALUE lifts the nesting depth limit for the skipped
        // value.
        com.evernote.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd pairs with readFieldBegin for every field, skipped ones included, before the
      // next header is read.
      inputProtocol.readFieldEnd();
    }
    inputProtocol.readStructEnd();
    // The message is closed before any return or throw, so the next call starts reading at a fresh
    // message boundary.
    inputProtocol.readMessageEnd();
    // Success is tested first: a reply carrying both field 0 and field 2 returns the
    // AuthenticationResult and drops the errorDetail.
    if (success != null) {
      return success;
    }
    // The exceptions follow field-id order here: userException, then errorDetail, then
    // notFoundException.
    if (userException != null) {
      throw userException;
    }
    if (errorDetail != null) {
      throw errorDetail;
    }
    if (notFoundException != null) {
      throw notFoundException;
    }
    // Reached when the reply held only unknown or mismatched fields, for example a bare STOP;
    // MISSING_RESULT marks that no known field arrived.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "authenticateWithToken failed: unknown result");
  }

  /**
   * Signs in with a user name and password, on behalf of the app's consumer key and secret; written
   * like authenticateWithToken: fields 1-4 of the request are username, password, consumerKey,
   * consumerSecret; the reply holds 0 success, 1 userException, 2 errorDetail, 3 notFoundException.
   */
  public AuthenticationResult authenticate(String username, String password, String consumerKey, String consumerSecret)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    // This request is built field by field rather than through an Args object, under the next
    // seqId.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticate", (byte)1, ++seqId));
    outputProtocol.writeStructBegin(new com.evernote.thrift.protocol.TStruct("authenticate_args"));
    // The two arrays are index-aligned and the field id is the index plus one: username 1,
    // password 2, consumerKey 3, consumerSecret 4; reordering either array changes the ids on the
    // wire.
    String[] names = {"username", "password", "consumerKey", "consumerSecret"};
    String[] values = {username, password, consumerKey, consumerSecret};
    for (int i = 0; i < values.length; i++) {
      // Null arguments are skipped rather than sent empty: with consumerKey null, fields 1, 2 and
      // 4 are written and the server sees no field 3.
      if (values[i] != null) {
        // Every field here is type 11 (STRING); the short cast fits the id into Thrift's 16-bit
        // field-id range, which four entries come nowhere near.
        outputProtocol.writeFieldBegin(new com.evernote.thrift.protocol.TField(names[i], (byte)11, (short)(i + 1)));
        outputProtocol.writeString(values[i]);
        outputProtocol.writeFieldEnd();
      }
    }
    outputProtocol.writeFieldStop();
    outputProtocol.writeStructEnd();
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "authenticate failed: out of sequence response");
    }
    AuthenticationResult success = null;
    tiers.UserException userException = null;
    tiers.ErrorDetail errorDetail = null;
    tiers.NotFoundException notFoundException = null;
    // Decoding runs until STOP and keeps the last value read for each known id; nothing is acted
    // on until readMessageEnd has closed the message.
    inputProtocol.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = inputProtocol.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      if (field.id == 0 && field.type == 12) {
        success = new AuthenticationResult();
        success.read(inputProtocol);
      } else if (field.id == 1 && field.type == 12) {
        userException = new tiers.UserException();
        userException.read(inputProtocol);
      } else if (field.id == 2 && field.type == 12) {
        errorDetail = new tiers.ErrorDetail();
        errorDetail.read(inputProtocol);
      } else if (field.id == 3 && field.type == 12) {
        notFoundException = new tiers.NotFoundException();
        notFoundException.read(inputProtocol);
      } else {
        // Skipping leaves the matching local null, so an unexpected field can never by itself
        // produce a return value.
        com.evernote.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
      }
      inputProtocol.readFieldEnd();
    }
    inputProtocol.readStructEnd();
    inputProtocol.readMessageEnd();
    // A set success wins over any exception field also present; with none set the exceptions are
    // tried in field-id order.
    if (success != null) {
      return success;
    }
    if (userException != null) {
      throw userException;
    }
    if (errorDetail != null) {
      throw errorDetail;
    }
    if (notFoundException != null) {
      throw notFoundException;
    }
    // With nothing recognised in the reply the caller gets a MISSING_RESULT TApplicationException
    // rather than a null AuthenticationResult.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "authenticate failed: unknown result");
  }

  /**
   * Returns the enabledFeatures list decoded from the reply for the given token and features;
   * exceptions are tried userException, then notFoundException, then errorDetail.
   */
  public java.util.List<FeatureAvailability> checkEnabledFeatures(String authenticationToken, java.util.List<Feature> features)
      throws tiers.UserException, tiers.NotFoundException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("checkEnabledFeatures", (byte)1, ++seqId));
    new CheckEnabledFeaturesArgs(authenticationToken, features).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "checkEnabledFeatures failed: out of sequence response");
    }
    // Selector 0 picks this call's reply layout on the shared type; getTsdEligibility passes 1 and
    // updateWorkspace 2 to the same class, and a wrong selector would decode the reply under
    // another call's layout.
    FeaturesEligibilityOrWorkspaceResult result = new FeaturesEligibilityOrWorkspaceResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // The test is for null, not emptiness: an empty list from the server is returned as is, while
    // an absent field falls through to the exception checks.
    if (result.enabledFeatures != null) {
      return result.enabledFeatures;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    // Only reached when neither the list nor any of the three exceptions was set in the decoded
    // reply.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "checkEnabledFeatures failed: unknown result");
  }

  /**
   * Void call sending the caller's token with an invitation token; success is the absence of all
   * three exception fields, checked errorDetail, notFoundException, userException.
   */
  public void claimMessageInvitation(String authenticationToken, String invitationToken)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("claimMessageInvitation", (byte)1, ++seqId));
    new ClaimMessageInvitationArgs(authenticationToken, invitationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "claimMessageInvitation failed: out of sequence response");
    }
    // A dedicated result type taking one argument, unlike the shared result classes that also take
    // a selector.
    ClaimMessageInvitationResult result = new ClaimMessageInvitationResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    return;
  }

  /**
   * Sends only the token; exceptions are tried userException, errorDetail, notFoundException, and
   * a reply with none of them returns normally.
   */
  public void confirmEmailAddress(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("confirmEmailAddress", (byte)1, ++seqId));
    new ConfirmEmailAddressArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "confirmEmailAddress failed: out of sequence response");
    }
    // Selector 0 on the type shared with importNotesFromEnex, which passes 1; here userException
    // is checked first, while importNotesFromEnex checks errorDetail first.
    ConfirmEmailOrImportEnexResult result = new ConfirmEmailOrImportEnexResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Sends the token, a ConflictInfo and the note options, and returns the ConflictInfo decoded
   * from the reply; exceptions are tried errorDetail, userException, notFoundException.
   */
  public ConflictInfo createNote(String authenticationToken, ConflictInfo conflictInfo, CreateNoteOptions note)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createNote", (byte)1, ++seqId));
    new CreateNoteArgs(authenticationToken, conflictInfo, note).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
    }
    CreateNoteResult result = new CreateNoteResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    // Thrown when the reply decoded to no ConflictInfo and no exception, so callers never receive
    // null from this method.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
  }

  /**
   * Returns the Workspace decoded from the reply, never null; only errorDetail and userException
   * are checked, errorDetail first.
   */
  public workspaces.Workspace createWorkspace(String authenticationToken, workspaces.Workspace newWorkspace)
      throws tiers.ErrorDetail, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createWorkspace", (byte)1, ++seqId));
    new CreateWorkspaceArgs(authenticationToken, newWorkspace).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createWorkspace failed: out of sequence response");
    }
    // Selector 0 on the type shared with leaveWorkspace, which passes 1; the field read back here
    // is workspace rather than a generic success.
    WorkspaceChangeResult result = new WorkspaceChangeResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.workspace != null) {
      return result.workspace;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createWorkspace failed: unknown result");
  }

  /**
   * The credential id is a Java short, so only ids from -32768 to 32767 can be passed;
   * notFoundException is checked before errorDetail and userException.
   */
  public void deleteOAuthCredential(String authenticationToken, short credentialId)
      throws tiers.NotFoundException, tiers.ErrorDetail, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("deleteOAuthCredential", (byte)1, ++seqId));
    new DeleteOAuthCredentialArgs(authenticationToken, credentialId).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "deleteOAuthCredential failed: out of sequence response");
    }
    // Selector 0 on the result type that moveNotebookToAccount reads with selector 1; both calls
    // are void and only look at exception fields.
    CredentialDeletionOrNotebookMoveResult result = new CredentialDeletionOrNotebookMoveResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    return;
  }

  /**
   * Counterpart of associateOpenIDWithUser with the same exception order, errorDetail,
   * userException, notFoundException; returns normally when none is set.
   */
  public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential openId)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("dissociateOpenIDFromUser", (byte)1, ++seqId));
    new DissociateOpenIdArgs(authenticationToken, openId).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
    }
    // DissociateOpenIdResult is a separate one-argument type from the one associateOpenIDWithUser
    // reads.
    DissociateOpenIdResult result = new DissociateOpenIdResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /** The signed-in user as the service holds it; userException is thrown before errorDetail. */
  public User fetchUser(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fetchUser", (byte)1, ++seqId));
    new FetchUserArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "fetchUser failed: out of sequence response");
    }
    // The one result type here built with no arguments; success holds the User, and a reply with
    // neither it nor an exception ends in MISSING_RESULT.
    FetchUserResult result = new FetchUserResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "fetchUser failed: unknown result");
  }

  /**
   * A short-lived session token made from the account's token. Its args and result hold the same fields as
   * fetchUser's args (the token) and getConfigValuesAsJSON's result (a string), so those types encode them.
   */
  public String createSessionAuthenticationToken(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createSessionAuthenticationToken", (byte)1, ++seqId));
    // The request goes out under the name createSessionAuthenticationToken; in Thrift the message
    // name, not the Args type, decides which operation the server runs.
    new FetchUserArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createSessionAuthenticationToken failed: out of sequence response");
    }
    // Only a null success falls through to the exception checks; any string the server sent is
    // returned as is.
    GetConfigValuesAsJsonResult result = new GetConfigValuesAsJsonResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createSessionAuthenticationToken failed: unknown result");
  }

  /** Exchanges the account's token for a session token: createSessionAuthenticationToken. */
  public String exchangeToken(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    // Uses one seqId through the delegate, and every exception it can raise comes from
    // createSessionAuthenticationToken unchanged.
    return createSessionAuthenticationToken(authenticationToken);
  }

  /**
   * Void call with two declared service exceptions; userException is thrown before errorDetail,
   * and a reply with neither returns normally.
   */
  public void fileSupportTicket(String authenticationToken, SupportTicket ticket)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fileSupportTicket", (byte)1, ++seqId));
    new FileSupportTicketArgs(authenticationToken, ticket).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "fileSupportTicket failed: out of sequence response");
    }
    // Selector 0 on the result type sendAppFeedback reads with selector 1; both check the same two
    // fields in the same order.
    SupportTicketOrFeedbackResult result = new SupportTicketOrFeedbackResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    return;
  }

  /**
   * Returns the success string decoded from the reply without parsing it; userException is thrown
   * before errorDetail.
   */
  public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesQuery configKeys)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getConfigValuesAsJSON", (byte)1, ++seqId));
    new GetConfigValuesAsJsonArgs(authenticationToken, configKeys).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getConfigValuesAsJSON failed: out of sequence response");
    }
    // The same result class createSessionAuthenticationToken uses, since both replies carry a
    // string success and the same two exceptions.
    GetConfigValuesAsJsonResult result = new GetConfigValuesAsJsonResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getConfigValuesAsJSON failed: unknown result");
  }

  /**
   * Sends only the token and returns the decoded crossPromotionInfo, which is never null on
   * return; userException is thrown before errorDetail.
   */
  public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getCrossPromotionInfo", (byte)1, ++seqId));
    new GetCrossPromotionInfoArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getCrossPromotionInfo failed: out of sequence response");
    }
    // Selector 0 on the type that sendVerificationEmail reads with selector 1; this call takes the
    // crossPromotionInfo field, that one only exception fields.
    CrossPromotionOrVerificationResult result = new CrossPromotionOrVerificationResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.crossPromotionInfo != null) {
      return result.crossPromotionInfo;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getCrossPromotionInfo failed: unknown result");
  }

  /**
   * The one argument is the invitation token and no authentication token is sent; exceptions are
   * tried errorDetail, notFoundException, userException.
   */
  public MessageInvitation getMessageInvitation(String invitationToken)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMessageInvitation", (byte)1, ++seqId));
    new GetMessageInvitationArgs(invitationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMessageInvitation failed: out of sequence response");
    }
    // Selector 0 reads the invitation field; setOAuthCredential passes 1 to the same class and
    // reads its credential field.
    InvitationOrCredentialResult result = new InvitationOrCredentialResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.invitation != null) {
      return result.invitation;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMessageInvitation failed: unknown result");
  }

  /**
   * Sends the token and a short credential id and returns the decoded OAuthCredential; exceptions
   * are tried errorDetail, notFoundException, userException.
   */
  public OAuthCredential getOAuthCredential(String authenticationToken, short credentialId)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getOAuthCredential", (byte)1, ++seqId));
    new GetOAuthCredentialArgs(authenticationToken, credentialId).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getOAuthCredential failed: out of sequence response");
    }
    GetOAuthCredentialResult result = new GetOAuthCredentialResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getOAuthCredential failed: unknown result");
  }

  /**
   * Sends the token and a list of names and returns the decoded status list; promotionsShown takes
   * the same arguments but has its own Args and Result types.
   */
  public java.util.List<PromotionStatus> getPromotionStatus(String authenticationToken, java.util.List<String> names)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getPromotionStatus", (byte)1, ++seqId));
    new GetPromotionStatusArgs(authenticationToken, names).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getPromotionStatus failed: out of sequence response");
    }
    GetPromotionStatusResult result = new GetPromotionStatusResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // An empty status list is still non-null and returned; only an absent success field reaches
    // the exception checks.
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getPromotionStatus failed: unknown result");
  }

  /**
   * Sends only the token; two service exceptions are checked, errorDetail then userException,
   * after a null test on preferences.
   */
  public java.util.List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken)
      throws tiers.ErrorDetail, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getRelatedContentSourcePreferences", (byte)1, ++seqId));
    new GetRelatedContentSourcePreferencesArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getRelatedContentSourcePreferences failed: out of sequence response");
    }
    // Selector 0 on the type setUserProfilePhoto reads with selector 1.
    ContentPreferencesOrPhotoResult result = new ContentPreferencesOrPhotoResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.preferences != null) {
      return result.preferences;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getRelatedContentSourcePreferences failed: unknown result");
  }

  /**
   * Sends the token and a service name and returns the credential field decoded from the reply;
   * exceptions are tried errorDetail, notFoundException, userException.
   */
  public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String googleServiceName)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getScopedGoogleOAuthCredential", (byte)1, ++seqId));
    new GetScopedGoogleOAuthCredentialArgs(authenticationToken, googleServiceName).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getScopedGoogleOAuthCredential failed: out of sequence response");
    }
    // Selector 0 reads the credential field; updateNoteIfUsnMatches passes 1 to the same class and
    // reads noteUpdate.
    ScopedCredentialOrNoteUpdateResult result = new ScopedCredentialOrNoteUpdateResult(null, 0);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.credential != null) {
      return result.credential;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getScopedGoogleOAuthCredential failed: unknown result");
  }

  /**
   * Sends the token and the parameters struct and returns the decoded TsdEligibility; exceptions
   * are tried errorDetail, userException, notFoundException.
   */
  public TsdEligibility getTsdEligibility(String authenticationToken, TsdEligibilityParameters notebookRestrictions)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getTsdEligibility", (byte)1, ++seqId));
    new GetTsdEligibilityArgs(authenticationToken, notebookRestrictions).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getTsdEligibility failed: out of sequence response");
    }
    // Selector 1 here; checkEnabledFeatures uses 0 and updateWorkspace 2 on this same class.
    FeaturesEligibilityOrWorkspaceResult result = new FeaturesEligibilityOrWorkspaceResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.tsdEligibility != null) {
      return result.tsdEligibility;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getTsdEligibility failed: unknown result");
  }

  /**
   * Returns a primitive long, so an absent result cannot be signalled by null as in the
   * object-returning calls.
   */
  public long getUserCardScanningEndDate(String authenticationToken)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUserCardScanningEndDate", (byte)1, ++seqId));
    new GetUserCardScanningEndDateArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getUserCardScanningEndDate failed: out of sequence response");
    }
    GetUserCardScanningEndDateResult result = new GetUserCardScanningEndDateResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // success is a long, which cannot be null, so isSetSuccess tells a sent value from an absent
    // field: a reply carrying 0 returns 0, while a reply with no success field goes on to the
    // exception checks.
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getUserCardScanningEndDate failed: unknown result");
  }

  /**
   * Sends the token, enexXml, the target notebook guid and three flags in one request; the
   * booleans reach the Args object unchanged.
   */
  public void importNotesFromEnex(String authenticationToken, String enexXml, String targetNotebookGuid, boolean validate, boolean targetNoteStore, boolean localNotebookOnly)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("importNotesFromEnex", (byte)1, ++seqId));
    new ImportNotesFromEnexArgs(authenticationToken, enexXml, targetNotebookGuid, validate, targetNoteStore, localNotebookOnly).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "importNotesFromEnex failed: out of sequence response");
    }
    // Selector 1 on the type confirmEmailAddress reads with 0; the check order here starts with
    // errorDetail, then notFoundException, then userException.
    ConfirmEmailOrImportEnexResult result = new ConfirmEmailOrImportEnexResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    return;
  }

  /**
   * Sends only the log entry, with no authentication token; exceptions are tried userException,
   * notFoundException, errorDetail.
   */
  public void insertShareNoteEventLog(ShareNoteEventLog req)
      throws tiers.UserException, tiers.NotFoundException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("insertShareNoteEventLog", (byte)1, ++seqId));
    new InsertShareNoteEventLogArgs(req).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "insertShareNoteEventLog failed: out of sequence response");
    }
    InsertShareNoteEventLogResult result = new InsertShareNoteEventLogResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    return;
  }

  /**
   * Void call sending the token and a workspace guid; errorDetail, userException and
   * notFoundException are thrown in that order.
   */
  public void leaveWorkspace(String authenticationToken, String workspaceGuid)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("leaveWorkspace", (byte)1, ++seqId));
    new LeaveWorkspaceArgs(authenticationToken, workspaceGuid).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "leaveWorkspace failed: out of sequence response");
    }
    // Selector 1 on the type createWorkspace reads with 0; this call also checks
    // notFoundException, which createWorkspace does not.
    WorkspaceChangeResult result = new WorkspaceChangeResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Sends the token and a linked notebook guid; exceptions are tried errorDetail, userException,
   * notFoundException, unlike deleteOAuthCredential, which checks notFoundException first on the
   * same result type.
   */
  public void moveNotebookToAccount(String authenticationToken, String linkedNotebookGuid)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("moveNotebookToAccount", (byte)1, ++seqId));
    new MoveNotebookToAccountArgs(authenticationToken, linkedNotebookGuid).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "moveNotebookToAccount failed: out of sequence response");
    }
    CredentialDeletionOrNotebookMoveResult result = new CredentialDeletionOrNotebookMoveResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Same argument and return shapes as getPromotionStatus with separate Args and Result types;
   * exceptions are tried errorDetail, notFoundException, userException.
   */
  public java.util.List<PromotionStatus> promotionsShown(String authenticationToken, java.util.List<String> names)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("promotionsShown", (byte)1, ++seqId));
    new PromotionsShownArgs(authenticationToken, names).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "promotionsShown failed: out of sequence response");
    }
    PromotionsShownResult result = new PromotionsShownResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "promotionsShown failed: unknown result");
  }

  /**
   * The promotions for the request's user, device and client version. Protocol failures (bad
   * replies) come back as transport failures, as callers handle both alike.
   */
  public java.util.List<w5.PromotionItem> fetchPromotionList(w5.PromotionListRequest request)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.transport.TTransportException {
    // Created before the try so the decoded fields are still in scope for the checks after it; if
    // the try exits by throwing, they are never looked at.
    FetchPromotionListResult result = new FetchPromotionListResult(null);
    // Every protocol step sits inside the try so that any TException from writing, reading or the
    // header checks can be converted on the way out.
    try {
      outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fetchPromotionList", (byte)1, ++seqId));
      new FetchPromotionListArgs(request).write(outputProtocol);
      outputProtocol.getTransport().flush();

      com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
      if (msg.type == 3) {
        com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // This TApplicationException does not reach the caller as is: the TException catch below
        // wraps it in a TTransportException.
        throw x;
      }
      if (msg.seqid != seqId) {
        // A mismatched seqid is likewise wrapped, so callers see a TTransportException carrying
        // the BAD_SEQUENCE_ID exception as its cause.
        throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "fetchPromotionList failed: out of sequence response");
      }
      result.read(inputProtocol);
      inputProtocol.readMessageEnd();
    } catch (com.evernote.thrift.transport.TTransportException e) {
      throw e;
    } catch (com.evernote.thrift.TException e) {
      // The method declares only TTransportException among the Thrift exceptions, so every other
      // TException raised in the block is wrapped before it leaves.
      throw new com.evernote.thrift.transport.TTransportException(e);
    }
    // The result is checked outside the try, so the service exceptions below are thrown as
    // themselves and never wrapped; success still wins over them.
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    // With no success and no exception set, the caller gets a TTransportException here instead of
    // the MISSING_RESULT TApplicationException the other calls throw.
    throw new com.evernote.thrift.transport.TTransportException("fetchPromotionList failed: unknown result");
  }

  /**
   * Void call; userException is thrown before errorDetail, and a reply with neither returns
   * normally.
   */
  public void sendAppFeedback(String authenticationToken, AppFeedback appFeedback)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendAppFeedback", (byte)1, ++seqId));
    new SendAppFeedbackArgs(authenticationToken, appFeedback).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendAppFeedback failed: out of sequence response");
    }
    // Selector 1 on the type fileSupportTicket reads with 0.
    SupportTicketOrFeedbackResult result = new SupportTicketOrFeedbackResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    return;
  }

  /**
   * Sends the token and the request struct; only userException and errorDetail are checked, in
   * that order.
   */
  public void sendMarketingEmail(String authenticationToken, MarketingEmailRequest communicationRequest)
      throws tiers.UserException, tiers.ErrorDetail, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendMarketingEmail", (byte)1, ++seqId));
    new SendMarketingEmailArgs(authenticationToken, communicationRequest).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendMarketingEmail failed: out of sequence response");
    }
    SendMarketingEmailResult result = new SendMarketingEmailResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    return;
  }

  /**
   * Sends only the token; exceptions are tried userException, errorDetail, notFoundException.
   */
  public void sendVerificationEmail(String authenticationToken)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendVerificationEmail", (byte)1, ++seqId));
    new SendVerificationEmailArgs(authenticationToken).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendVerificationEmail failed: out of sequence response");
    }
    // Selector 1 on the type getCrossPromotionInfo reads with 0; no success field is read for this
    // void call.
    CrossPromotionOrVerificationResult result = new CrossPromotionOrVerificationResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Sends a credential with the token and returns the OAuthCredential decoded from the reply;
   * exceptions are tried errorDetail, userException, notFoundException.
   */
  public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential oauthCredential)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setOAuthCredential", (byte)1, ++seqId));
    new SetOAuthCredentialArgs(authenticationToken, oauthCredential).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setOAuthCredential failed: out of sequence response");
    }
    // Selector 1 reads the credential field of the class getMessageInvitation reads with 0.
    InvitationOrCredentialResult result = new InvitationOrCredentialResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.credential != null) {
      return result.credential;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "setOAuthCredential failed: unknown result");
  }

  /**
   * Sends the token, a content type string and the activated flag; exceptions are tried
   * errorDetail, notFoundException, userException.
   */
  public void setRelatedContentSourceActivated(String authenticationToken, String contentType, boolean activated)
      throws tiers.ErrorDetail, tiers.NotFoundException, tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setRelatedContentSourceActivated", (byte)1, ++seqId));
    new SetRelatedContentSourceActivatedArgs(authenticationToken, contentType, activated).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setRelatedContentSourceActivated failed: out of sequence response");
    }
    SetRelatedContentSourceActivatedResult result = new SetRelatedContentSourceActivatedResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    return;
  }

  /**
   * Sets the user's password to newPassword; oldPassword is the current one (the generated one while the user
   * has set none). Same steps as the other calls; the arguments and the reply are written and read in place.
   */
  public void changePassword(String authenticationToken, String oldPassword, String newPassword)
      throws tiers.UserException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("changePassword", (byte)1, ++seqId));
    outputProtocol.writeStructBegin(new com.evernote.thrift.protocol.TStruct("changePassword_args"));
    // Ids come from the array position plus one: authenticationToken 1, oldPassword 2, newPassword
    // 3; a null value is left out, so with oldPassword null only fields 1 and 3 are sent.
    String[] names = {"authenticationToken", "oldPassword", "newPassword"};
    String[] values = {authenticationToken, oldPassword, newPassword};
    // i is a short and names.length an int, so the comparison widens i; three entries stay far
    // inside the short range.
    for (short i = 0; i < names.length; i++) {
      if (values[i] != null) {
        // TType.STRING is the same type code 11 that authenticate writes as a literal.
        outputProtocol.writeFieldBegin(new com.evernote.thrift.protocol.TField(names[i], com.evernote.thrift.protocol.TType.STRING, (short) (i + 1)));
        outputProtocol.writeString(values[i]);
        outputProtocol.writeFieldEnd();
      }
    }
    outputProtocol.writeFieldStop();
    outputProtocol.writeStructEnd();
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "changePassword failed: out of sequence response");
    }
    // A userException is the one thing this reply is read for; there is no success field to
    // record.
    tiers.UserException userException = null;
    inputProtocol.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = inputProtocol.readFieldBegin();
      if (field.type == com.evernote.thrift.protocol.TType.STOP) {
        break;
      }
      // Field 1 with type STRUCT is read as the exception; anything else, including field 1 with
      // another type or a field 0, is skipped.
      if (field.id == 1 && field.type == com.evernote.thrift.protocol.TType.STRUCT) {
        userException = new tiers.UserException();
        userException.read(inputProtocol);
      } else {
        com.evernote.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
      }
      inputProtocol.readFieldEnd();
    }
    inputProtocol.readStructEnd();
    inputProtocol.readMessageEnd();
    // With no userException decoded the method simply returns; it raises no MISSING_RESULT, so a
    // reply holding only skipped fields also ends normally.
    if (userException != null) {
      throw userException;
    }
  }

  /**
   * Sends the token and the new full name; exceptions are tried userException, errorDetail,
   * notFoundException.
   */
  public void setUserFullName(String authenticationToken, String name)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setUserFullName", (byte)1, ++seqId));
    new SetUserFullNameArgs(authenticationToken, name).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setUserFullName failed: out of sequence response");
    }
    SetUserFullNameResult result = new SetUserFullNameResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Sends the image bytes with the token in one request; exceptions are tried userException,
   * errorDetail, notFoundException.
   */
  public void setUserProfilePhoto(String authenticationToken, byte[] imageData)
      throws tiers.UserException, tiers.ErrorDetail, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setUserProfilePhoto", (byte)1, ++seqId));
    new SetUserProfilePhotoArgs(authenticationToken, imageData).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setUserProfilePhoto failed: out of sequence response");
    }
    // Selector 1 on the type getRelatedContentSourcePreferences reads with 0; only exception
    // fields are looked at.
    ContentPreferencesOrPhotoResult result = new ContentPreferencesOrPhotoResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Sends the token, a ConflictInfo and the update options and returns the UsnMatchResult decoded
   * from the reply; exceptions are tried errorDetail, userException, notFoundException.
   */
  public UsnMatchResult updateNoteIfUsnMatches(String authenticationToken, ConflictInfo conflictInfo, NoteUpdateOptions note)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("updateNoteIfUsnMatches", (byte)1, ++seqId));
    new UpdateNoteIfUsnMatchesArgs(authenticationToken, conflictInfo, note).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "updateNoteIfUsnMatches failed: out of sequence response");
    }
    // Selector 1 reads the noteUpdate field of the class getScopedGoogleOAuthCredential reads with
    // 0.
    ScopedCredentialOrNoteUpdateResult result = new ScopedCredentialOrNoteUpdateResult(null, 1);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.noteUpdate != null) {
      return result.noteUpdate;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
  }

  /**
   * Returns the Workspace decoded from the reply; it reads a different result class from
   * createWorkspace even though both return a Workspace.
   */
  public workspaces.Workspace updateWorkspace(String authenticationToken, workspaces.Workspace workspace)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("updateWorkspace", (byte)1, ++seqId));
    new UpdateWorkspaceArgs(authenticationToken, workspace).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "updateWorkspace failed: out of sequence response");
    }
    // Selector 2 picks the workspace layout on the class that checkEnabledFeatures (0) and
    // getTsdEligibility (1) also use.
    FeaturesEligibilityOrWorkspaceResult result = new FeaturesEligibilityOrWorkspaceResult(null, 2);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.workspace != null) {
      return result.workspace;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "updateWorkspace failed: unknown result");
  }

  /**
   * Sends the token and the resource and returns the ConflictInfo from the reply, as createNote
   * does; exceptions are tried errorDetail, userException, notFoundException.
   */
  public ConflictInfo addResourceToNote(String authenticationToken, Resource resourceToAdd)
      throws tiers.ErrorDetail, tiers.UserException, tiers.NotFoundException, com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("addResourceToNote", (byte)1, ++seqId));
    new AddResourceToNoteArgs(authenticationToken, resourceToAdd).write(outputProtocol);
    outputProtocol.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "addResourceToNote failed: out of sequence response");
    }
    AddResourceToNoteResult result = new AddResourceToNoteResult(null);
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.errorDetail != null) {
      throw result.errorDetail;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    // Thrown when the reply decoded to neither a ConflictInfo nor an exception, so this method
    // never returns null.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "addResourceToNote failed: unknown result");
  }

}
